// Stand-in for the unserved camera SDK (com.lechange.opensdk): only the members this app calls, written from its callers.
package com.lechange.opensdk.api.bean;

import java.util.List;

/** The cloud's list of devices shared with the user (the app only names its element type). */
public class ShareDeviceList {
    public static class ResponseData {
        public static class DevicesElement {
            public String deviceId;
            public String deviceModel;
            public int encryptMode;
            public String ability;
            /** 0 offline, 1 online, 3 upgrading. */
            public int status;
            public List<ChannelsElement> channels;

            public static class ChannelsElement {
                public int channelId;
                public String channelName;
                public String channelPicUrl;
                public int alarmStatus;
                public boolean channelOnline;
            }
        }
    }
}
