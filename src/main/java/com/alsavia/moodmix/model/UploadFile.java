/*
 * Wraps a single DeviceLog record in the device_log field, with a getter and setter for it and for
 * each log field. DeviceLog is a non-static inner class, so each instance is tied to an enclosing
 * UploadFile and Java code can only create one through an existing UploadFile, as in upload.new
 * DeviceLog().
 */
package com.alsavia.moodmix.model;

public class UploadFile {

    /**
     * Starts null until setDevice_log stores a record.
     */
    private DeviceLog device_log;

    public DeviceLog getDevice_log() {
        return device_log;
    }

    public void setDevice_log(DeviceLog device_log) {
        this.device_log = device_log;
    }

    public class DeviceLog {

        private int id;
        private int device_info_id;
        /**
         * Field declarations are split around the log_file_name accessors; all are private and
         * start null or zero.
         */
        private String log_file_name;

        public String getLog_file_name() {
            return log_file_name;
        }

        public void setLog_file_name(String log_file_name) {
            this.log_file_name = log_file_name;
        }

        private String log_content_type;
        /**
         * A long, so sizes past the int range still fit.
         */
        private long log_file_size;
        private String log_updated_at;
        /**
         * Stored as a String with no parsing here.
         */
        private String data;
        private String created_at;
        private String updated_at;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getDevice_info_id() {
            return device_info_id;
        }

        public void setDevice_info_id(int device_info_id) {
            this.device_info_id = device_info_id;
        }

        public String getLog_content_type() {
            return log_content_type;
        }

        public void setLog_content_type(String log_content_type) {
            this.log_content_type = log_content_type;
        }

        public long getLog_file_size() {
            return log_file_size;
        }

        public void setLog_file_size(long log_file_size) {
            this.log_file_size = log_file_size;
        }

        public String getLog_updated_at() {
            return log_updated_at;
        }

        public void setLog_updated_at(String log_updated_at) {
            this.log_updated_at = log_updated_at;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

    }
}
