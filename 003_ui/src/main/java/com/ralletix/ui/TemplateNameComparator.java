package com.ralletix.ui;

import java.util.Comparator;

import org.eclipse.jface.text.templates.Template;

/**
 * Compares a list of templates in alphabetical order by their names.
 * package visibility -- only used by ExternalToolsActionProvider
 */
class TemplateNameComparator
implements Comparator {

  @Override
  public int compare(Object o1, Object o2) {
    // Non-Template arguments fail with a ClassCastException. A null name throws a
    // NullPointerException. Ordering is case-sensitive String order.
    Template t1 = (Template)o1;
    Template t2 = (Template)o2;
    return t1.getName().compareTo(t2.getName());
  }
}
