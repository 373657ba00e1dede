/*
 * Sends a warning-level notification, and only for change requests whose category is
 * "protected-edits"; for those, whether it applies is decided by NotificationBase.
 */
package com.ralletix.ui;

import com.ralletix.core.ChangeRequest;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.Severity;

/**
 * {@code Notification} implementation for protected edits.
 */
public class ProtectedEditNotification extends NotificationBase {
    private static final String NOTIFICATION_ID = "com.ralletix.ui.notification.protectedEdit";

    /** Constant for {@link ChangeRequest#getCategory} for protected edits. */
    public static final String PROTECTED_EDITS = "protected-edits";

    @Override
    public boolean isApplicable(ChangeRequest<CommitConfirmSource> cr, NotificationHost host) {
        // Comparing from the constant side makes a null category give false without throwing; any
        // other category gives false without asking the base class.
        return PROTECTED_EDITS.equals(cr.getCategory()) ? super.isApplicable(cr, host) : false;
    }

    @Override
    public Severity getSeverity() {
        return Severity.WARNING;
    }

    @Override
    public String getId() {
        return NOTIFICATION_ID;
    }
}
