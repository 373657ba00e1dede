/*
 * Commit action variant that, when a commit is selected, acts on the files of every router the
 * commit names instead of on the selection's own files. With no commit, file selection falls back
 * to the inherited behavior.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

import com.ralletix.core.Commit;

public class CommitRollbackViewer extends CommitAction {
   public static final String COMMIT_CONFIRMED_GROUP = "com.ralletix.ui.actions.commit-confirmed-group";
   public static final String ROLLBACK_CONFIRMED_GROUP = "com.ralletix.ui.actions.rollback-confirmed-group";

   public CommitRollbackViewer(String label, ICommonViewerWorkbenchSite viewSite,
         Router selectedRouter, CommitOperation operation, boolean confirmed)
   {
      super(label, viewSite, selectedRouter, operation, confirmed);
   }

   @Override
   public boolean isEnabled() {
      return super.isEnabled();
   }

   @Override
   protected List<IFile> getSelectedFiles(Commit selectedRouterCommit) {
      if (selectedRouterCommit != null) {
         // Replace selected commit with entire commit
         String[] routerIds = selectedRouterCommit.getRouterIds();
         // The list is sized to the number of router ids; for a commit naming two routers, it
         // holds those two routers' files in the order of the ids.
         List<IFile> fileList = new ArrayList<IFile>(routerIds.length);
         for (String id : routerIds) {
            // Each id is resolved through the shared router manager, which getOrDiscoverInstance
            // obtains or discovers on every iteration.
            Router router = RouterManager.getOrDiscoverInstance().getRouterById(id);
            fileList.add(router.getRouterFile());
         }
         return fileList;
      }
      else {
         return super.getSelectedFiles(selectedRouterCommit);
      }
   }
}
