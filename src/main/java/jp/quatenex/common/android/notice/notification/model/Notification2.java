/*
 * Holds one notification as a set of mutable public fields: id and revision, text, link and
 * content URLs, display options, target rules, optional image bytes, and banner title, description
 * and two-button settings. Nothing in the class checks or converts values. Callers assign the
 * fields directly and read them either directly or through the three getters, and toString renders
 * them as one line of label and value pairs.
 */
package jp.quatenex.common.android.notice.notification.model;

import java.util.HashMap;
import java.util.List;

public final class Notification2 {
    public long id;
    public long revision;
    /**
     * status and type hold raw strings rather than enum values, so whatever text is assigned is
     * kept unchanged.
     */
    public String status;
    public String title;
    public String type;
    public int format;
    public String body;
    public boolean immediately;
    public String linkUrl;
    public String contentUrl;
    public long open;
    public long close;
    /**
     * May be null; toString then prints the label with nothing after it.
     */
    public List<NotificationTarget> targets;
    public int btnType;
    /**
     * startupOnly, repeat, interval, bgcolor, view and data start with explicit defaults. The
     * remaining fields keep Java's zero, false or null until they are set.
     */
    public boolean startupOnly = false;
    public boolean repeat = false;
    public String marketAppLink;
    public int interval = 0;
    public int bgcolor = 0;
    public String view = null;
    /**
     * data is exposed through getImageData as the same array, not a copy.
     */
    public byte[] data = null;
    public String bannerTitle;
    public int bannerTitleColor;
    public String bannerDescription;
    public int bannerDescriptionColor;
    public String bannerBtn1Text;
    public int bannerBtn1Color;
    public String bannerBtn1Url;
    public String bannerBtn2Text;
    public int bannerBtn2Color;
    public String bannerBtn2Url;
    public int bannerBtnType;
    public String countOnType;
    public int weight;
    public HashMap<String, String> dpi;

    public final long getId() {
        return this.id;
    }

    public final String getLinkUrl() {
        return this.linkUrl;
    }

    public final byte[] getImageData() {
        return this.data;
    }

    /**
     * Prints every field except data. The targets are appended back to back with no separator,
     * each in the bracketed form from NotificationTarget.toString.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id : ").append(this.id);
        sb.append(", revision : ").append(this.revision);
        sb.append(", status : ").append(this.status);
        sb.append(", title : ").append(this.title);
        sb.append(", type : ").append(this.type);
        sb.append(", body : ").append(this.body);
        sb.append(", immediately : ").append(this.immediately);
        sb.append(", format : ").append(this.format);
        sb.append(", contentUrl : ").append(this.contentUrl);
        sb.append(", linkUrl : ").append(this.linkUrl);
        sb.append(", open : ").append(this.open);
        sb.append(", close : ").append(this.close);
        sb.append(", btnType : ").append(this.btnType);
        sb.append(", startupOnly : ").append(this.startupOnly);
        sb.append(", repeat : ").append(this.repeat);
        sb.append(", marketAppLink : ").append(this.marketAppLink);
        sb.append(", interval : ").append(this.interval);
        sb.append(", targets : ");
        if (this.targets != null) {
            for (NotificationTarget target : this.targets) {
                sb.append(target.toString());
            }
        }
        sb.append(", view : ").append(this.view);
        sb.append(", bgcolor : ").append(this.bgcolor);
        sb.append(", bannerTitle : ").append(this.bannerTitle);
        sb.append(", bannerTitleColor : ").append(this.bannerTitleColor);
        sb.append(", bannerDescription : ").append(this.bannerDescription);
        sb.append(", bannerDescriptionColor : ").append(this.bannerDescriptionColor);
        sb.append(", bannerBtn1Text : ").append(this.bannerBtn1Text);
        sb.append(", bannerBtn1Color : ").append(this.bannerBtn1Color);
        sb.append(", bannerBtn1Url : ").append(this.bannerBtn1Url);
        sb.append(", bannerBtn2Text : ").append(this.bannerBtn2Text);
        sb.append(", bannerBtn2Color : ").append(this.bannerBtn2Color);
        sb.append(", bannerBtn2Url : ").append(this.bannerBtn2Url);
        sb.append(", bannerBtnType : ").append(this.bannerBtnType);
        sb.append(", dpi : ").append(this.dpi);
        sb.append(", countOnType: ").append(this.countOnType);
        sb.append(", weight: ").append(this.weight);
        return sb.toString();
    }
}
