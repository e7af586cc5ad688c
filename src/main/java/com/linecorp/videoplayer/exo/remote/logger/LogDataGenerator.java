/*
 * Supplies the models the logger stamps and sends: one event per state change, one status snapshot
 * per timer tick, and the package header. The logger tolerates null from each method.
 */
package com.linecorp.videoplayer.exo.remote.logger;

import com.linecorp.videoplayer.exo.remote.logger.data.LogEventDataModel;
import com.linecorp.videoplayer.exo.remote.logger.data.LogEventType;
import com.linecorp.videoplayer.exo.remote.logger.data.LogHeaderDataModel;
import com.linecorp.videoplayer.exo.remote.logger.data.LogStatusDataModel;

public interface LogDataGenerator {

    public LogEventDataModel generateEvent(LogEventType type);
    public LogStatusDataModel generateStatus();
    public LogHeaderDataModel generateHeader();

}
