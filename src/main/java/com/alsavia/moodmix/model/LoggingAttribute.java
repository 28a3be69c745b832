package com.alsavia.moodmix.model;

/**
 * Gson model of the logging settings: {"device": {"log_enabled", "delete_file",
 * "upload_file_interval"}}.
 */
public class LoggingAttribute {

    Device device;

    public Device getDevice() {
        return device;
    }

    public static class Device {

        boolean log_enabled;
        boolean delete_file;
        /**
         * Seconds between log uploads, sent as a string and parsed with Long.parseLong.
         */
        String upload_file_interval;

        public boolean isLog_enabled() {
            return log_enabled;
        }

        public boolean isDelete_file() {
            return delete_file;
        }

        public String getUpload_file_interval() {
            return upload_file_interval;
        }
    }
}
