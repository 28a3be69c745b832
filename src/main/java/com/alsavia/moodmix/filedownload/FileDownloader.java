/*
 * Copies a remote HTTP resource to a local file and reports progress, completion and errors
 * through a NetworkListener. download() and download(boolean) request the file in Range chunks of
 * chunksize bytes and append them after whatever the local file already holds, so a partial file
 * is resumed; downloadFile() requests the whole resource without Range and overwrites the file.
 * The connection, streams, counters and cancel flag are fields shared by all routines, so
 * pauseDownloading() and setCancelRequest() called from another thread act on the transfer in
 * progress. Set the listener and headers before starting, and call the download routines off the
 * UI thread, since they block on network I/O.
 */
package com.alsavia.moodmix.filedownload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.utility.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

public class FileDownloader {
    /**
     * Grows by plain concatenation in log(), with no separator between messages; getLog() returns
     * the whole text.
     */
    private String log = "";

    public String remoteName;
    public String localName;

    /**
     * Total size of the remote resource, overwritten from the Content-Range total or
     * Content-Length of each successful response; progress and completion checks divide by or
     * compare against it.
     */
    public long totalFileSize = 0;
    /**
     * Volatile so that a value written by setCancelRequest() on another thread is seen by the read
     * loops, which check it after every buffer.
     */
    private volatile boolean cancelRequest;
    /**
     * Bytes counted as written; in the chunked routines it includes what the file held before the
     * call once the first read finishes.
     */
    public long downloadedFileSize = 0;
    /**
     * Only read by connectionType().
     */
    private int connection;
    /**
     * Bytes asked for per Range request in the chunked routines; FileDownloaderManager passes
     * 1048576.
     */
    private int chunksize;
    private Context context = null;
    /**
     * Only gates setProgress(); completion and error callbacks are made whatever its value.
     */
    boolean notifyProgress = true;
    NetworkListener listener;

    /**
     * Every entry is sent as a request property on each connection; Hashtable rejects null keys
     * and values, so setHeaders() with a null throws NullPointerException.
     */
    protected Hashtable<Object, Object> headers = new Hashtable<>();

    URL url = null;
    /**
     * The connection and the two streams are fields rather than locals so that pauseDownloading()
     * can close those of a transfer running on another thread.
     */
    HttpURLConnection conn = null;

    InputStream in;
    OutputStream out;

    public String getLog() {
        return log;
    }

    public FileDownloader(String remoteName, String localName,
                          int connection, int chunksize,Context context) {
        // Counters are reset first; the context stored afterwards must be non-null, since each
        // download routine starts with isNetworkAvailable(), which uses it.
        intialize(remoteName, localName, connection, chunksize);
        this.context = context;
    }

    /**
     * Points the instance at a new source and target and zeroes both counters; the cancel flag,
     * listener, headers and notifyProgress keep their values.
     */
    public void intialize(String remoteName, String localName,
                          int connection, int chunksize) {
        this.remoteName = remoteName;
        this.localName = localName;
        this.connection = connection;
        this.chunksize = chunksize;
        totalFileSize = 0;
        downloadedFileSize = 0;
    }

    public void setNetworkListener(NetworkListener listener){
        this.listener = listener;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }

    public void setHeaders(String key, String value){
        headers.put(key,value);
    }

    /**
     * Returns the table in Hashtable's text form, such as {key=value}.
     */
    public String getHeaders(){
        return headers.toString();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A device without a given radio reports null for that network type
        return (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
    }

    /**
     * Makes one request without a Range header and returns the resource size, or 0 when the
     * response code is not 200, 206 or 416 or when anything throws, including a missing
     * Content-Length. The size is the part after '/' in Content-Range, so "bytes 0-99/5242880"
     * gives 5242880; without Content-Range, Content-Length is used. It does not touch
     * totalFileSize.
     */
    public int downloadFileSize(String fileUrl) {
        int totalSize = 0;
        try {
            initCMSApiHttpHeaders();
            url = new URL(fileUrl);
			/*
			 * open a connection to that URL.
			 */
            conn = (HttpURLConnection) url.openConnection();
			/*
			 * Read the headers.
			 */
            Enumeration headerKeys = headers.keys();
            while (headerKeys.hasMoreElements()) {
                String key = headerKeys.nextElement().toString();
                conn.setRequestProperty(key, headers.get(key).toString());
            }
            conn.connect();
            int respCode = conn.getResponseCode();
            // Checking if connection and response is success.
            if (respCode == 200 || respCode == 206 || respCode == 416) {
				/*
				 * Get the total length of the file.
				 */
                String range = conn.getHeaderField("Content-Range");
                if (range != null) {
                    String total = range.substring(range.indexOf('/') + 1);
                    totalSize = Integer.parseInt(total);
                    conn.disconnect();
                } else {
                    totalSize = Integer.parseInt(conn
                            .getHeaderField("Content-Length"));
                    conn.disconnect();
                }
            } else {
                conn.disconnect();
            }
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception",
                    " [FileDownloader] [downloadFileSize] : "+ Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
        return totalSize;
    }


    /**
     * Chunked, resumable download on the calling thread. Each outer pass opens a new connection
     * for one chunk, appends its body to the file and either reports completion or moves to the
     * next chunk; it also stops on cancel, on a response code other than 200 or 206, or on any
     * exception, which is reported as networkNotAvailable().
     */
    public void download() {
        try {
            /*
			 * Checking for network connectivity.
			 */
            if(!isNetworkAvailable()){
                if(listener != null)
                    listener.networkNotAvailable();
                return;
            }
			/*
			 * Create the file, or open it for appending if it already exists.
			 */
            File file = new File(localName);
            file.canWrite();
            if (!file.exists()) {
                file.createNewFile();
            }
            // Append mode keeps the bytes already on disk so the new ones follow them.
            out = new FileOutputStream(file, true);
			/*
			 * Check how much we have already downloaded for supporting
			 * pause/resume
			 */
            String fileUrl = remoteName;
            // The existing length is the resume point; with 3145728 bytes on disk the first
            // request starts at byte 3145728.
            int offset = (int) file.length();
            initCMSApiHttpHeaders();
            // offLen tracks the bytes on disk including the resumed part; downloadedFileSize is
            // copied from it after each read.
            long offLen = offset;
			/*
			 * Start the download by looping we start from offset
			 */
            int count = 0;


            while (true) {
				/*
				 * Connect to the remote file.
				 */
                url = new URL(remoteName);
				/*
				 * Open a connection to that URL.
				 */
                conn = (HttpURLConnection) url.openConnection();
				/*
				 * Read the headers.
				 */
                Enumeration headerKeys = headers.keys();
                while (headerKeys.hasMoreElements()) {
                    String key = headerKeys.nextElement().toString();
                    conn.setRequestProperty(key, headers.get(key).toString());
                    Logger.i(context, "File Download",
                            " [FileDownloader] [download] : "+ Calendar.getInstance().getTime() + " " + key + "  : "
                                    + headers.get(key).toString());
                }

                // Chunk window for this pass: with chunksize 1048576 and offset 0, pass 0 asks for
                // bytes=0-1048575 and pass 1 for bytes=1048576-2097151; the end is inclusive,
                // hence the minus one.
                final int start = (chunksize * count) + offset;
                final int end = (chunksize * count) + offset + chunksize - 1;
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
                Logger.i(context, "File Download",
                        " [FileDownloader] [download] : "+ Calendar.getInstance().getTime() + " Range : bytes=" + start + "-" + end);
				/*
				 * Make sure the response code is in the 200 range.
				 */
                conn.connect();
                final int respCode = conn.getResponseCode();
                // 416 is not accepted here, so a request starting past the end of the resource is
                // handed to onResponseCode().
                if (respCode == 200 || respCode == 206) {

					/*
					 * Getting the total length of the file.
					 */
                    String range = conn.getHeaderField("Content-Range");
                    if (range != null) {
                        // Takes the text after '/' in a header such as "bytes 0-1048575/5242880",
                        // giving 5242880; a non-numeric total makes parseInt throw and ends in the
                        // catch block.
                        String total = range.substring(range.indexOf('/') + 1);
                        totalFileSize = Integer.parseInt(total);
                        Logger.i(context, "File Download",
                                " [FileDownloader] [download] : "+ Calendar.getInstance().getTime() + " Response code : " + respCode
                                        + " Content Rannge : " + range);
                    } else {
                        String contentLength = conn
                                .getHeaderField("Content-Length");
                        totalFileSize = Integer.parseInt(contentLength);
                        Logger.i(context, "File Download",
                                " [FileDownloader] [download] : "+ Calendar.getInstance().getTime() + " Response code : " + respCode
                                        + " Content Length : " + contentLength);
                    }

                    // On the first pass downloadedFileSize still holds its value from before this
                    // call, which is 0 after intialize(), so for a non-empty resource this check
                    // can only end a later pass; the next check covers a file that was already
                    // complete on disk.
                    if (downloadedFileSize >= totalFileSize) {
                        if(listener!=null) {
                            listener.onFileDownloadComplete(localName);
                            listener
                                    .onFileDownloadComplete(localName, this);
                        }
                        break;
                    }
                    // With a total of 5242880 and a local file already 5242880 bytes long,
                    // completion is reported without reading the body.
                    if (totalFileSize == file.length()) {
                        if(listener!=null) {
                            listener.onFileDownloadComplete(localName);
                            listener
                                    .onFileDownloadComplete(localName, this);
                        }
                        break;
                    }

					/*
					 * Get the input stream.
					 */
                    in = conn.getInputStream();

					/*
					 * Read the bytes from the remote resource and write it to
					 * file .
					 */
                    byte buffer[] = new byte[8192];
                    while (true) {
                        int readCount = in.read(buffer);
                        if (readCount == -1) {
                            break;
                        }
                        out.write(buffer, 0, readCount);

                        if (listener != null) {
                            // The percentage uses the count from before this read, so it trails by
                            // one buffer; 2621440 of 5242880 gives 50. The call after the loop
                            // reports the final count.
                            long progress = (downloadedFileSize * 100)
                                    / totalFileSize;
                            if (notifyProgress) {
                                listener.setProgress((int) progress,
                                        downloadedFileSize, totalFileSize);
                            }
                        }
                        // Yielding lets other threads, such as one calling setCancelRequest(), run
                        // between buffers.
                        Thread.yield();

                        // On cancel the inner loop stops here; the else branch below then closes
                        // this chunk's connection and leaves the outer loop.
                        if (cancelRequest) {
                            break;
                        }
                        offLen += readCount;
                        downloadedFileSize = offLen;
                    }
                    downloadedFileSize = offLen;
                    if (listener != null) {
                        long progress = (downloadedFileSize * 100)/ totalFileSize;
                        if (notifyProgress) {
                            listener.setProgress((int) progress,downloadedFileSize, totalFileSize);
                        }
                    }
                    // Completion is judged on the running total including the resumed bytes, e.g.
                    // 3145728 resumed plus 2097152 read meets a total of 5242880.
                    if (downloadedFileSize >= totalFileSize) {
                        if(listener!=null) {
                            in.close();
                            listener.onFileDownloadComplete(localName);
                            listener.onFileDownloadComplete(localName, this);
                        }
                        break;
                    } else {
                        // The next pass requests the following window, so each pass advances by
                        // chunksize bytes from the resume point whatever this pass actually read.
                        count++;
                        in.close();
                        conn.disconnect();
                        conn = null;
                        in = null;
                        if (cancelRequest) {
                            break;
                        }
                    }
                } else {
                    // Any other response code ends the download and is handed to the listener.
                    listener.onResponseCode(respCode);
                    break;
                }
            }
			/*
			 * Close the destination stream.
			 */
            out.close();
        } catch (Exception e) {
            // Whatever failed, including header parsing or a file error, the stream is closed and
            // the listener hears networkNotAvailable().
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if(listener!=null)
                listener.networkNotAvailable();
            Logger.e(MainActivity.getInstance(), "Exception",
                    " [FileDownloader] [download] : "+ Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    /**
     * Download a file from the remote host to a local file. if complete then
     * listener will be called
     */
    public void download(boolean isWriteChunk) {
        // Runs the same chunked, resumable loop as download(), with these differences: a 416
        // response is also accepted, bodies are read through a 128 KiB buffer and no per-request
        // headers or ranges are logged.
        int count = 0;

        try {
            /*
			 * Checking for network connectivity.
			 */
            if (!isNetworkAvailable()) {
                if (listener != null) {
                    listener.networkNotAvailable();
                }
                return;
            }
			/*
			 * Create the file, or open it for appending if it already exists.
			 */
            File file = new File(localName);
            file.canWrite();
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file, true);
			/*
			 * Check how much we have already downloaded for supporting resuming
			 * download.
			 */
            String fileUrl = remoteName;
            int offset = (int) file.length();
            initCMSApiHttpHeaders();
            long offLen = offset;
			/*
			 * Start the download by looping we start from offset.
			 */
            while (true) {
				/*
				 * Connect to the remote file.
				 */
                url = new URL(remoteName);
				/*
				 * Open a connection to that URL.
				 */
                conn = (HttpURLConnection) url.openConnection();
				/*
				 * Read the all the headers.
				 */
                Enumeration headerKeys = headers.keys();
                while (headerKeys.hasMoreElements()) {
                    String key = headerKeys.nextElement().toString();
                    conn.setRequestProperty(key, headers.get(key).toString());
                }
                // Same inclusive window as in download(): pass n asks for chunksize bytes starting
                // at offset plus n times chunksize.
                final int start = (chunksize * count) + offset;
                final int end = (chunksize * count) + offset + chunksize - 1;
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				/*
				 * Make sure the response code is in the 200 range.
				 */
                conn.connect();
                final int respCode = conn.getResponseCode();
                if (respCode == 200 || respCode == 206
                        || respCode == 416) {
                    if (respCode == 404) {
                        if (listener != null)
                            listener.onResponseCode(respCode);
                    }
					/*
					 * Get the total length of the file.
					 */
                    String range = conn.getHeaderField("Content-Range");
                    if (range != null) {
                        String total = range.substring(range.indexOf('/') + 1);
                        totalFileSize = Integer.parseInt(total);
                    } else {
                        String contentLength = conn
                                .getHeaderField("Content-Length");
                        totalFileSize = Integer.parseInt(contentLength);
                    }
                    String pathzip = file.getParent() + "/" + "psrplayboy.zip";

                    if (downloadedFileSize >= totalFileSize) {
                        if (listener != null) {
                            listener.onFileDownloadComplete(localName);
                            listener.onFileDownloadComplete(localName, this);
                        }
                        break;
                    }
                    if (totalFileSize == file.length()) {
                        if (listener != null) {
                            listener.onFileDownloadComplete(localName);
                            listener.onFileDownloadComplete(localName, this);
                        }
                        break;
                    }
                    else {
                        in = conn.getInputStream();
                        byte buffer[] = new byte[131072];
                        while (true) {
                            int readCount = in.read(buffer);
                            if (readCount == -1) {
                                break;
                            }
                            out.write(buffer, 0, readCount);
                            if (listener != null) {
                                long progress = (downloadedFileSize * 100)
                                        / totalFileSize;
                                if (notifyProgress) {
                                    listener.setProgress((int) progress,
                                            downloadedFileSize, totalFileSize);
                                }
                            }
                            Thread.yield();
                            if (cancelRequest) {
                                break;
                            }
                            offLen += readCount;
                            downloadedFileSize = offLen;
                        }
                        downloadedFileSize = offLen;
                        if (listener != null) {
                            long progress = (downloadedFileSize * 100)
                                    / totalFileSize;
                            if (notifyProgress) {
                                listener.setProgress((int) progress,
                                        downloadedFileSize, totalFileSize);
                            }
                        }
                        if (downloadedFileSize >= totalFileSize) {
                            if (listener != null) {
                                in.close();
                                listener.onFileDownloadComplete(localName);
                                listener.onFileDownloadComplete(localName,
                                        this);
                            }
                            break;
                        }
                        else {
                            count++;
                            in.close();
                            conn.disconnect();
                            conn = null;
                            in = null;
                            if (cancelRequest) {
                                break;
                            }
                        }
                    }
                } else {
                    // Other response codes stop the download and are passed on when a listener is
                    // set.
                    if (listener != null)
                        listener.onResponseCode(respCode);
                    break;
                }
            }
			/*
			 * Close the destination stream.
			 */
            out.close();
        } catch (Exception e) {
            if (listener != null)
                listener.networkNotAvailable();
            Logger.e(MainActivity.getInstance(), "Exception",
                    " [FileDownloader] [download (boolean isWriteChunk)] : "+ Calendar.getInstance().getTime() + ", "
                            + e.getMessage());
        }
    }

    public boolean getNotifyProgress() {
        return notifyProgress;
    }

    public void setNotifyProgress(boolean notifyProgress) {
        this.notifyProgress = notifyProgress;
    }

    /**
     * Acts only when both streams are set, which in the chunked routines is while a chunk body is
     * being read; the out field keeps referring to the closed stream.
     */
    public void pauseDownloading(){
        try {
            if (in != null && out!=null) {
                in.close();
                out.close();
                conn.disconnect();
                conn = null;
                in = null;
            }
        }catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception",
                    " [FileDownloader] [pauseDownloading] : "+ Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }
    public void log(String message) {
		/*
		 * Monitor the log.
		 */
        log = log + message;
    }


    /*
	 * This is for BB network manager
	 */
    private String connectionType() {
        // Maps the connection code given to the constructor to a suffix string: 1 and 2 give the
        // two listed suffixes, and any other value, including the 0 FileDownloaderManager passes,
        // gives the default.
        switch (connection) {
	/*
	 * BB Mobile network manager
	 */
            case 1:
                return ";deviceside=false";

	/*
	 * WiFi interface
	 */
            case 2:
                return ";deviceside=true;interface=wifi";

	/*
	 * Else Default will be direct internet.
	 */
            default:
                return ";deviceside=true";
        }
    }

    /**
     * Hook run once before the request loop of download(), download(boolean) and
     * downloadFileSize(), but not by downloadFile(); the base version does nothing, and an
     * override can add entries through setHeaders(), which every later request sends.
     */
    public void initCMSApiHttpHeaders() {
        /**
         * This is just to overirde values from the derived classes to handle
         * CMS Api authentication headers.
         */
    }

    public boolean isCancelRequest() {
        return cancelRequest;
    }

    public void setCancelRequest(boolean cancelRequest) {
        this.cancelRequest = cancelRequest;
    }

    /**
     * Divides by 1073741824, which fits in an int; 536870912 bytes gives 0.5.
     */
    public double getFileSizeInGB(long bytes){
        long GB = 1024*1024*1024;
        return (double)bytes/(double)GB;
    }

    /**
     * This is the actual function called to download the file.
     * */
    public void downloadFile(){
        // Whole-file download: each pass makes one request without Range, writes the body over the
        // file, and ends on completion, cancel or a response code other than 200 or 206. Failures
        // go to onFileDownloadingException() rather than networkNotAvailable().
        try {
			/*
			 * Checking for network connectivity.
			 */
            if(!isNetworkAvailable()){
                if(listener != null)
                    listener.networkNotAvailable();
                return;
            }
			/*
			 * Create the file, or empty it if it already exists: no Range is sent, so the whole
			 * file comes again.
			 */
            File file = new File(localName);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file, false);

			/*
			 * Start the download by looping.
			 */
            long downloadedbytes = 0l;
            while (true) {
				/*
				 * Connect to the remote file.
				 */
                url = new URL(remoteName);
                conn = (HttpURLConnection) url.openConnection();
				/*
				 * Read the headers.
				 */
                Enumeration headerKeys = headers.keys();
                while (headerKeys.hasMoreElements()) {
                    String key = headerKeys.nextElement().toString();
                    conn.setRequestProperty(key, headers.get(key).toString());
                }
				/*
				 * Make sure the response code is in the 200 range.
				 */
                conn.connect();
                final int respCode = conn.getResponseCode();
                if (respCode == 200 || respCode == 206){
					/*
					 * Getting the total length of the file.
					 */
                    String contentLength = conn
                            .getHeaderField("Content-Length");
                    // Without Content-Length, totalFileSize keeps its earlier value, 0 on a fresh
                    // instance; progress then stays 0 and the completion check below passes after
                    // the first full read.
                    if (contentLength != null) {
                        totalFileSize = Integer.parseInt(contentLength);
                    }
					/*
					 * Get the input stream.
					 */
                    in = conn.getInputStream();

					/*
					 * Read the bytes from the remote resource and write it to
					 * file.
					 */
                    byte buffer[] = new byte[8192];
                    while (true) {
                        int readCount = in.read(buffer);
                        if (readCount == -1) {
                            break;
                        }
                        out.write(buffer, 0, readCount);
                        Thread.yield();

                        if (cancelRequest) {
                            break;
                        }
                        downloadedbytes += readCount;
                        downloadedFileSize = downloadedbytes;

                        if (listener != null) {
                            long progress = totalFileSize > 0 ? (downloadedFileSize * 100)
                                    / totalFileSize : 0;
                            if (notifyProgress) {
                                listener.setProgress((int) progress,
                                        downloadedFileSize, totalFileSize);
                            }
                        }
                    }
                    downloadedFileSize = downloadedbytes;
                    // A short body, such as 4194304 of 5242880 bytes, goes to the else branch and
                    // the file is fetched again from the start.
                    if (downloadedFileSize >= totalFileSize) {
                        if(listener!=null) {
                            in.close();
                            listener.onFileDownloadComplete(localName);
                            listener.onFileDownloadComplete(localName, this);
                        }
                        break;
                    } else {
                        in.close();
                        conn.disconnect();
                        conn = null;
                        in = null;
                        if (cancelRequest) {
                            break;
                        }
                        // The next pass fetches the whole file again, so the file starts over.
                        out.close();
                        out = new FileOutputStream(file, false);
                        downloadedbytes = 0;
                    }
                } else {
                    // Other codes stop the loop and are reported through onResponseCode().
                    listener.onResponseCode(respCode);
                    break;
                }
            }
			/*
			 * Close the destination stream.
			 */
            out.close();
        } catch (IOException e) {
            // Both catch blocks log and hand over to onFileDownloadingException(), which decides
            // between completion and a 403 report.
            Logger.e(MainActivity.getInstance(), "Exception",
                    " [FileDownloader] [downloadFile] [IOException]: "+ Calendar.getInstance().getTime() + ", "
                            + e.getMessage() + " Setting hard coded 403");
            onFileDownloadingException();
        }
        catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception",
                    " [FileDownloader] [downloadFile] : "+ Calendar.getInstance().getTime() + ", "
                            + e.getMessage() + " Setting hard coded 403");
            onFileDownloadingException();
        }
    }

    /**
     * Turns a failed whole-file download into a callback: above 95 percent it counts as complete,
     * otherwise it is reported as HTTP 403. With a total of 1000 bytes, 960 received gives 96 and
     * completion, while 950 gives 95 and a 403; a total of 0 gives progress 0 and so a 403.
     */
    private void onFileDownloadingException() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
        long progress = totalFileSize > 0 ? (downloadedFileSize * 100)/ totalFileSize : 0;
        if (listener != null) {
            if(progress > 95){
                listener.onFileDownloadComplete(localName);
                listener
                        .onFileDownloadComplete(localName, this);
            }else {
                listener.onResponseCode(HttpURLConnection.HTTP_FORBIDDEN);
            }
        }
        if (conn != null){
            conn.disconnect();
            conn = null;
        }
    }
}
