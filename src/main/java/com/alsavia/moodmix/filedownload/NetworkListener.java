package com.alsavia.moodmix.filedownload;

/**
 * Callbacks from FileDownloader, invoked on the thread running the download.
 */
public interface NetworkListener {
     
     /**
      * called periodically during th download to update the progress bar 
     */
     public void setProgress(long progress , long currentSize , long totalSize);
     /**
      * On completion FileDownloader calls both overloads back to back; the Object is the
      * downloader itself.
      */
     public void onFileDownloadComplete(String fileSavedPath,Object downloader);
     public void onFileDownloadComplete(String fileSavedPath);
     public void networkNotAvailable();
     public void setLoadingMessage(String message);
     public void onResponseCode(int responseCode);
     public void onMemoryExceed();
     /** 
      * Called as stream becomes available on the data 
     */
     public void onDataRecieved( byte[] buf );     
     public void onErrorRecieved(byte[] buf );
}
