package com.dranetor.reports.common;

import java.util.ResourceBundle;

/**
 * The messages of this package, in CommonResources.properties beside this class.
 */
public final class CommonResources
{
  private CommonResources()
  {
  }

  /**
   * Returns the resources that turn a message key into its text.
   */
  public static ResourceBundle getFactory()
  {
    return ResourceBundle.getBundle(CommonResources.class.getName());
  }
}
