package com.melvinor.appwidget;

/**
 * {@link WuBehaviour } is the widget install state reported to the server.
 */
enum WuBehaviour {
  /**
   * The ordinal is sent as the behaviour value, so the order must stay fixed.
   */
  CRAM_WU_Install    , // 0
  CRAM_WU_Uninstall  , // 1
}
