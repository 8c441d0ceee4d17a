package com.melvinor.appwidget;

/**
 * {@link WbBehaviour } is the widget behaviour reported to the server together with a URL.
 */
enum WbBehaviour {
  /**
   * The ordinal is sent as the behaviour value, so the order must stay fixed.
   */
  CRAM_WB_None          , // 0
  CRAM_WB_SS_Run        , // 1
  CRAM_WB_Telop         , // 2
}
