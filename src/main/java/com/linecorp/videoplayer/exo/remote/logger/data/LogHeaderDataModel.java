/*
 * Public String fields grouped as the header of a LogPackageDataModel; every field stays null
 * until a caller sets it.
 */
package com.linecorp.videoplayer.exo.remote.logger.data;

public class LogHeaderDataModel {

    public String id;
    public String pt;
    public String ua;
    public String uq;
    public String ud;
    public String nt;
    public String nd;
    public String nc;
    public String occ;
    public String mcc;
    public String mnc;
    public String sc;
    public String os;
    public String vt;
    public String url;
}
