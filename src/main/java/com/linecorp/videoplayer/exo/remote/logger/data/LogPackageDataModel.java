/*
 * Top-level log bundle: one header plus lists of event pairs and status records.
 */
package com.linecorp.videoplayer.exo.remote.logger.data;

import java.util.List;

public class LogPackageDataModel {
    public int lv = 1;
    public LogHeaderDataModel header;
    public List<LogEventPairsDataModel> events;
    public List<LogStatusDataModel> status;
}
