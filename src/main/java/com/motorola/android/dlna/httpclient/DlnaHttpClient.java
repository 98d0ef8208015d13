package com.motorola.android.dlna.httpclient;

import com.motorola.android.dlna.DlnaException;

/**
 * <p>DlnaHttpClient provides data members and methods for HTTP related request
 * and events.</p> 
 * 
 * <p> DlnaHttpClient has defined set of functions to be called by app level.
 * These functions helps to establish a HTTP connection/session with a server 
 * and send HTTP requests like HEAD, GET, POST on established HTTP session.
 * Various modules in DLNA library use these functions for HTTP 
 * connectivity and data transfer</p>
 * 
 * <br><p> Procedure to send a HTTP GET request with host server.</p>
 * <ul><li>call openHttpGet.(will set up a persistent link for future http 
 * requests)</li>
 * <li>call readHttpGet multiple times to read the data.</li>
 * <li>call closeHttpGet.  )</li>
 *  </ul>
 * 
 *<br> <p> Procedure to send a HTTP HEAD request with host server.</p>
 * <ul><li>call openHttpHead.(will set up a persisten link for future http 
 * requests).</li>
 * <li>call closeHttpHead (will fetch the data and persistent link will be closed).
 * )</li>
 * </ul>
 * 
 * <br><p> Procedure to send a HTTP POST request with host server.</p>
 * <ul><li>call openHttpPost(will set up a persisten link for future http 
 * requests).</li>
 * <li>call writeHttpPost(will send the POST data.)</li>
 * <li>call closeHttpPost.</li>
 * </ul>
 * 
 * 
 * <p>Sequence to set DSCP ( Differentiated Service Code Point ) Value for all HTTP Communication </p>
 * <ul><li>call setHttpDscp(if required) (will set dscp value for the fd).</li>
 * </ul>
 * 
 * DlnaHttpClient also has some data methods and events for indication when 
 * something occurs on HTTP session.
 * 
 * <p> HTTP Events:</p>
 * <ul><li>DlnaHttpGetResultEvent:
 * HTTP Get Result event for Http Get request status.</li>
 * <li>DlnaHttpHeadResultEvent:
 * HTTP Head Result event for Http head request status.</li> 
 * <li>DlnaHttpPostResultEvent:
 * HTTP Post Result event for Http Post request status.</li> 
 * <li>DlnaHttpPersistentLinkClosedEvent:
 * HTTP Persistent Link Closed event to indicate that persistent link with 
 * server is closed.</li></ul></p>
 */
public class DlnaHttpClient {
	/**
	 * Default constructor.
	 */
	public DlnaHttpClient() {
	}
	
	/**
	     * <p>Close an HTTP Connection initiated as GET.</p>
	     * <br><p>This method will close the HTTP session and both side will
	     *  do the cleanup for data transfer with reference to handle.</p>
	     * 
	     * <p>Application level should call this API when completed the 
	     * HTTP connection procedure as GET, otherwise Http Receiving will not be 
	     * finished.</p>
	     * 
	     * @param handle :HTTP Handle needed by all the other HTTP Procedures at 
	     * both Hosts.
	     * @throws DlnaException
	     * 			  Para_Error: Invalid Parameter. <br>
		 * 				<b>E_ERROR_PARAM</b>  <br>
	     * 			  Native Error: Internal Native error. <br>
		 * 				<b>E_ERROR_INTERNAL_NATIVE</b> <br>
		 *           Others: For all other internal native errors. <br>
	     */
	    public void closeHttpGet(int handle) throws DlnaException {
		DlnaHttpNative.closeHttpGet(handle);
	    }
	    
	    /**
	     * <p>Close an HTTP Connection initiated as HEAD.</p>
	     * <br> <p> This method will close the HTTP session and the HTTP data
	     *  transfer will not be done.</p>
	     *  
	     * <p>Application level will call this API when completed the HTTP 
	     * connection procedure as HEAD , otherwise Http Receiving will not be
	     *  finished.</p>
	     *  
	     * @param  handle  HTTP handle got from OpenHttpHead() function.
	     * @throws DlnaException
		 * 				<b>E_ERROR_PARAM</b>  <br>
		 * 			  Native Error: Internal Native error. <br>
		 * 				<b>E_ERROR_INTERNAL_NATIVE</b> <br>
		 *           Others: For all other internal native errors. <br>
	     */
	    public void closeHttpHead(int handle) throws DlnaException {
		DlnaHttpNative.closeHttpHead(handle);
	    }
	   
	    /**
	     * Close a persistent link.
	     * 
	     * <br> <p> This method will close the persistent link previously opened
	     * 			 by call to openHttpPersistentLink.</p>
	     * @param handle  Http Link handle got from OpenHttpPersistentLink() 
	     * function.
		 * @throws DlnaException
		 * 				<b>E_ERROR_PARAM</b>  <br>
		 * 			  Native Error: Internal Native error. <br>
		 * 				<b>E_ERROR_INTERNAL_NATIVE</b> <br>
		 *			Others: For all other internal native errors. <br>
	     */
	    public void closeHttpPersistentLink(int handle) throws DlnaException {
		DlnaHttpNative.closeHttpPersistentLink(handle);
	    }
	    
	    /**
		 * <p>Close an HTTP Connection initiated as POST.</p>
	     * 
	     * <br><p> This method will close the receiving portion of HTTP session 
	     * and both side will do the cleanup for data transfer with reference to
	     *  handle.</p>
	     * 
		 * <p>Application level should call this API when completed the 
		 * HTTP connection procedure as POST, otherwise Http Sending will not 
		 * be finished.</p>
	     * 
	     * @param hdrInstr  DlnaHttpHeaderInstr sent in Http header.
	     * @param  handle :Handle returned from OpenHttpPost().
		 * @throws DlnaException
		 * 				<b>E_ERROR_PARAM</b>  <br>
		 * 			  Native Error: Internal Native error. <br>
		 * 				<b>E_ERROR_INTERNAL_NATIVE</b> <br>
		 *			Others: For all other internal native errors. <br>
	     */
	    public void closeHttpPost(DlnaHttpHeaderInstr hdrInstr, int handle) throws DlnaException {
		    // The header is checked before the handle is used, so a null header fails with -4
		    // whatever the handle. The handle itself reaches native unchecked.
		    if (hdrInstr == null) 
			    throw new DlnaException("Invalid parameter!", -4);
		    DlnaHttpNative.closeHttpPost(hdrInstr,handle);
	    }
	    
	    /**
	     * <p>Open HTTP GET connection.</p>
	     * 
	     * <p>This method will open HTTP connection for a HTTP address specified
	     *  by url and make the HTTP GET request. The URL of HTTP address path.
	     * 
	     * <p>Application level will call this API to make HTTP connection and 
	     * set up persistent link.</p>
         * 
         * <p>The header of HTTP  DLNAHttpRespStatus will reflect the status of 
         * http connection and header attached at the end of the header. or NULL
         *  if no DLNA header in the GET response from the server</p>
	     * 
	     * @param url : (in)URL of GET request. Set the request URL of HTTP 
	     * addres from which it has to fetch the data.<br>
	     * @param count : (in)Number of retry times for HTTP connection. This retry
	     * will be performed when HTTP comes with some failure cases. <br>
	     * @param timerValue : (in)Time of HTTP request will wait for response. This timer will be in
	     * multiple of 100 milliseconds. If the response does not come within this time
	     * then through a time-out event, this HTTP request will fail. For the default timer,
	     * this parameter has to set as -1.<br>
	     * @param header : (out)DlnaHttpRespStatus status of Http connection and response. <br>
	     * @throws  DlnaException
		 * 				<b>E_ERROR_PARAM</b>  <br>
		 * 			  Native Error: Internal Native error. <br>
		 * 				<b>E_ERROR_INTERNAL_NATIVE</b> <br>
		 *           Others: For all other internal native errors.<br>
	     */
	    public void openHttpGet(String url, int count, int timerValue, DlnaHttpHeaderInstr header) throws DlnaException {
		// length() is never negative, so this rejects exactly null and "". The url and header
		// checks throw the same code and message, so a caller cannot tell which argument failed.
		if (url == null || url.length() <= 0) {
		    throw new DlnaException("Invalid parameter!", -4);
		}
		if(header == null){
			throw new DlnaException("Invalid parameter!", -4);
		}
		// count and timerValue are passed on without range checks. Per the doc's unit of 100 ms,
		// timerValue 50 means a 5 second wait, and -1 asks for the default.
		DlnaHttpNative.openHttpGet(url, count, timerValue, header);
	    }
	
	    /**
	     * <p>Open HTTP HEAD connection</p>.
	     * 
	     * <p>This method will open HTTP connection for a HTTP address specified
	     *  by url and make the HTTP HEAD request. The URL of HTTP address path.</p>
	     * 
	     * <p> Application level will call this API to make HTTP connection and
	     * set up persistent link</p>
	     *  	
	     * <p>The header of HTTP  DLNAHttpRespStatus will reflect the status of 
	     * http connection and header attached at the end of the header. or NULL 
	     * if no DLNA header in the GET response from the server</p>
	     * 
	     * @param url const DLNAString& (IN) URL of HTTP GET request. Set the 
	     * request URL of HTTP addres from which it has to fetch the data.<br>
	     * @param count int  (IN) Number of retry times for HTTP connection. This retry
	     * will be performed when HTTP comes with some failure cases.<br>
	     * @param timerValue int  (IN) Time of HTTP request will wait for response. This timer will be in
	     * multiple of 100 milliseconds. If the response does not come within this time
	     * then through a time-out event, this HTTP request will fail. For the default timer,
	     * this parameter has to set as -1.<br>
	     * @param header DLNAHttpRespStatus& (OUT) status of HTTP connection and response.<br>
	     * @throws DlnaException 
		 * 				<b>E_ERROR_PARAM</b>  <br>
		 * 			  Native Error: Internal Native error. <br>
		 * 				<b>E_ERROR_INTERNAL_NATIVE</b> <br>
		 *			Others: For all other internal native errors. <br>
	     */
	    public void openHttpHead(String url, int count, int timerValue, DlnaHttpHeaderInstr header) throws DlnaException {
		// Same checks as openHttpGet, in the same order: url first, then header.
		if (url == null || url.length() <= 0) {
		    throw new DlnaException("Invalid parameter!", -4);
		}
		if(header == null){
			throw new DlnaException("Invalid parameter!", -4);
		}
		// count and timerValue are forwarded unchecked here too.
		DlnaHttpNative.openHttpHead(url, count, timerValue, header);
	    }
	    
	    /**
	     * <p>Open HTTP Persistent Link. </p>
	     * 
	     * <p> This method will open a special HTTP connection persistent link
	     *  for a HTTP address specified by url. The URL of HTTP address path.</p>
	     *  	
	     * <p> Application level will call this API to make HTTP connection. 
	     * After calling the openHttpPersistentLink(), one does need to call the
	     *  openHttpGet()  to download a specific resource from the server.</p>
	     * 
	     * <p> The header of HTTP  DLNAHttpRespStatus will reflect the status of 
	     * http connection and header attached at the end of the header. or NULL
	     *  if no DLNA header in the GET response from the server </p>
	     * 
	     * @param url  String& (IN) Url of HTTP GET request. Set the request 
	     * URL of HTTP address from which it has to fetch the data.<br>
	     * @param header DLNAHttpRespStatus& (OUT) status of Http connection and response.<br>
		 * @throws DlnaException 
		 * 				<b>E_ERROR_PARAM</b>  <br>
		 * 			  Native Error: Internal Native error. <br>
		 * 				<b>E_ERROR_INTERNAL_NATIVE</b> <br>
		 *            Others: For all other internal native errors. <br>
	     */
	    public void openHttpPersistentLink(String url, DlnaHttpHeaderInstr header) throws DlnaException {
		    // This method takes no retry count or timer. Only the url and header are checked, both
		    // with code -4.
		    if (url == null || url.length() <= 0) {
			    throw new DlnaException("Invalid parameter!", -4);
		    }
		    if(header == null){
				throw new DlnaException("Invalid parameter!", -4);
			}
		    DlnaHttpNative.openHttpPersistentLink(url, header);
	    }
	    
	    /**
	     * <p> Open HTTP POST connection.</p>
		 * 
		 * <p> This method will open HTTP connection for a HTTP address specified
		 *  by url and make the HTTP POST request. The URL of HTTP address path. <br>
		 * 
		 * <br><p>Application level will call this API to make HTTP connection and 
		 * set up persistent link.</p>
	     * 
		 * <p>The header of HTTP DLNAHttpRespStatus will reflect the status of n
		 * http connection and header attached at the end of the header. or NULL 
		 * if no DLNA header in the GET response from the server.</p>
	     * 
	     * @param url const DLNAString& (IN) Url of HTTP POST request. Set the 
	     * request URL of HTTP address to which it has to push the data.<br>
	     * @param count int  (IN) Number of retry times for HTTP connection. This
	     *  retry will be performed when HTTP comes with some failure cases.<br>
	     * @param timerValue int (IN) Time of HTTP request will wait for response. This
	     * timer will be in multiple of 100 milliseconds. If the response does not
	     * come within this time then through a time-out event, this HTTP request will fail. For the default timer,
	     * this parameter has to set as -1.<br>
	     * @param header DLNAHttpRespStatus& (OUT) status of HTTP connection and response.<br>
	     * @throws DlnaException 
		 * 				<b>E_ERROR_PARAM</b>  <br>
		 * 			  Native Error: Internal Native error. <br>
		 * 				<b>E_ERROR_INTERNAL_NATIVE</b> <br>
		 *            Others: For all other internal native errors. <br>
	     */
	    public void openHttpPost(String url, int count, int timerValue, DlnaHttpHeaderInstr header) throws DlnaException {
			// Same url and header rules as the GET and HEAD openers. An empty url fails before the
			// header is looked at.
			if (url == null || url.length() <= 0) {
			    throw new DlnaException("Invalid parameter!", -4);
			}
			if(header == null){
				throw new DlnaException("Invalid parameter!", -4);
			}
			// The POST body is not sent here. It goes later through writeHttpPost on the handle
			// this request sets up.
			DlnaHttpNative.openHttpPost(url, count, timerValue, header);
	    }
	    
	    /**
	     * <p>Read the HttpGet data  chunk by chunk.</p>
	     * 
	     * <p>This method will read one chunk of data from the data sent by server.</p>
	     * 
	     * <p>The header of HTTP  DLNAHttpRespStatus will reflect the status of http 
	     * connection and header attached at the end of the header. or NULL if no DLNA 
	     * header in the GET response from the server.</p>
	     * 
	     * <br>
	     * <p>Application will use this API to read and retrieve the data from the HTTP 
	     * data chunk.The way of reading of the data is recived one chunk then it will 
	     * again call the readHttpGet() to get other chunk of HttpGet data. System will
	     *  automatically complete the reception of the data.</p>
	     * 
	     * @param handle int (IN) Handle returned from OpenHttpGet().<br>
	     * @param header DLNAHttpRespStatus& (OUT) status of Http connection and response.<br>
	     * @return byte[] byte[]' containing the partial data. NULL: should stop reading<br>
		 * @throws DlnaException 
		 * 				<b>E_ERROR_PARAM</b>  <br>
		 * 			  Native Error: Internal Native error. <br>
		 * 				<b>E_ERROR_INTERNAL_NATIVE</b> <br>
		 *            Others: For all other internal native errors. <br>
	     */
	    public byte[] readHttpGet(int handle, DlnaHttpHeaderInstr header) throws DlnaException {
		// Only the header is checked; the handle goes to native as given. The returned array comes
		// straight from native, and a null return is the signal to stop reading.
		if(header == null){
			throw new DlnaException("Invalid parameter!", -4);
		}
		return DlnaHttpNative.readHttpGet(handle, header);
	    }
	    
	    /**
	     * <p>Set the DSCP (Differentiated Service Code Point) for all HTTP connection's header. </p>
	     * <p>This method will specify the DSCP (Differentiated Service Code Point) to be used for all HTTP connection.
	     * </p>
	     * 
	     * @param media int (IN) DSCP value can set by user.(0-63 standard).<br>
	     * @throws DlnaException
		 * 				<b>E_ERROR_PARAM</b>  <br>
		 * 			  Native Error: Internal Native error. <br>
		 * 				<b>E_ERROR_INTERNAL_NATIVE</b> <br>
		 *          Others: For all other internal native errors. <br>
	     */
	    public void setHttpDscp(int media) throws DlnaException {
		    // No range check is made here. A value outside the 0 to 63 range in the doc, such as
		    // 64 or -1, is passed to native as is.
		    DlnaHttpNative.setHttpDscp(media);
	    }
	    
	    /**
	     * <p>write HTTP post data.</p>
	     * 
	     * @param hdr DLNAHttpHeaderInstr (IN) A pointer to DLNAHttpHeaderInstr that has the Http Http POST.<br>
	     * 					data in it.<br>
	     * @param handle int (IN) Handle returned from OpenHttpPost().<br>
	     * @throws DlnaException
		 * 				<b>E_ERROR_PARAM</b>  <br>
		 * 			  Native Error: Internal Native error. <br>
		 * 				<b>E_ERROR_INTERNAL_NATIVE</b> <br>
		 *          Others: For all other internal native errors. <br>
	     */
	    public void writeHttpPost(DlnaHttpHeaderInstr header, int handle) throws DlnaException {
		// The header carries the POST data, so null is rejected with -4 before the handle is used.
		if(header == null){
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaHttpNative.writeHttpPost(header, handle);
	    }
}
