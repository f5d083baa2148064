/*
 * Sends JSON requests over HTTPS from an IntentService and reports to a ResultReceiver with
 * integer codes: 1 on start, 0 or a parser's own code for results, -1 for errors carrying
 * error_code and error_message, and 2 for a serialized exception. RequestBuilder packs method,
 * url, params, parser and callback into an Intent. DownloadService2 unpacks them and calls
 * sendRequest, which dispatches to getRequest or postRequest. A POST response is read only after a
 * second TLS handshake, whose listener checks certificates and the ShaSign header before parsing.
 * Some server error codes log the user out or become callback exceptions.
 */
package core.communication;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import core.SdkPreferences;
import core.SdkSettings;
import core.logging.VmtLog;

import exceptions.AccountDeferredException;
import exceptions.ConnectionStatusException;
import exceptions.NoUserLoggedException;
import exceptions.OtherDeviceAlreadyRegisteredException;
import exceptions.SDKNotInitializedException;
import exceptions.SerializableException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import modules.security.HashUtils;
import modules.userAccountManagerModule.AccountUtils;

import mticketing.vixtechnology.com.vixmticketingsdk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.APIProvider;

public abstract class DownloadUtils {
 /**
  * Set by each sendRequest call and read by checkErrorCode and handleSessionError, so those rely
  * on a request having been sent first; until then it is null.
  */
 private static Context appContext;
	// Disconnects the connection if it has not been marked as finished once the timeout expires
	public static class ConnectionTimer implements Runnable{
		Thread thread;
		/**
		 * Set by the requesting thread once it has a status or finishes; run checks it only once,
		 * after its sleep.
		 */
		boolean finished;
		URLConnection connection;
		
		public ConnectionTimer(Thread thread,URLConnection connection){
			this.thread=thread;
			this.connection=connection;
			finished=false;
		}
		
		public void setFinished(boolean finished){
			this.finished=finished;
		}

		/**
		 * Sleeps the whole timeout, ignoring any interruption, then disconnects the connection
		 * unless the request has marked itself finished by then.
		 */
		@Override
		public void run() {
		
			try{
				Thread.sleep(DEFAULT_CONNECTION_TIMEOUT);
			}
			catch(InterruptedException e){
				
			}
			if (finished)
				return;
			VmtLog.error("Timer thread forcing parent to quit connection");
			((HttpURLConnection)connection).disconnect();
			VmtLog.error("Timer thread closed connection held by parent, exiting");	
		}
		
	}
	/**
	 * Decodes the result codes sent through ResultReceiver into calls to onStart, onResult,
	 * onError or onException.
	 */
	public static abstract class ResultCallback extends ResultReceiver {
		public ResultCallback() {
			super(createHandler());
		}

		/**
		 * A Handler is made only when constructed on the main thread, so results are posted there;
		 * otherwise it is null and onReceiveResult runs on whichever thread sends.
		 */
		private static Handler createHandler() {
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				return new Handler();
			}
			return null;
		}

		public abstract void onStart();
		public abstract void onError(int coderror, String messageError);
		public abstract void onResult(Bundle bundle);
		public abstract void onException(SerializableException exception);

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			SerializableException e;
			if (resultCode == 0) {
				onResult(resultData);
			} else if (resultCode == -1) {
				int code = resultData.getInt("error_code");
				String message = resultData.getString("error_message");
				// Codes 116 and 165 make checkErrorCode throw, so they reach onException;
				// checkErrorCode otherwise returns false, so every other code reaches onError.
				try {
					if (!DownloadUtils.checkErrorCode(code, message))
						onError(code, message);
				} catch (OtherDeviceAlreadyRegisteredException | SDKNotInitializedException | AccountDeferredException ex) {
					e = ex;
					onException(e);
				}
			} else if (resultCode == 1) {
				onStart();
			} else if (resultCode == 2) {
				// Code 2 expects a SerializableException under the key exception; any other code
				// is ignored.
				e = (SerializableException) resultData
						.getSerializable("exception");
				onException(e);
			}
		}
	}

	/**
	 * Runs one request per Intent and turns thrown exceptions into result codes for the receiver
	 * taken from that Intent.
	 */
	public abstract static class DownloadService2 extends IntentService {
		protected ResultReceiver receiver;

		public DownloadService2(String name) {
			super(name);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			receiver = null;
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			// These extras are the ones RequestBuilder.send puts in; a missing method defaults to
			// 0, which is METHOD_GET.
			receiver = intent.getParcelableExtra("receiver");
			int method = intent.getIntExtra("method", 0);
			String url = intent.getStringExtra("url");
			String params = intent.getStringExtra("params");
			Parser parser = (Parser) intent.getSerializableExtra("parser");

			if (receiver != null) {
				// Code 1 triggers onStart before any network work.
				receiver.send(1, Bundle.EMPTY);
			}

			try {
				Bundle data = new Bundle();
				int resultCode = sendRequest(this, method, url, data, params,
						parser, receiver);
				// Only -1 is forwarded here; other codes were already sent by getRequest, by
				// postRequest's error handling or by the certificate listener.
				if (resultCode == -1 && receiver != null) {
					receiver.send(resultCode, data);
				}

			} catch (ConnectException e) {
				// ConnectException is a subclass of IOException, so it has to be caught first to
				// report -2 rather than -3.
				if (receiver != null) {
					receiver.send(-1,
							DownloadUtils.createErrorBundle(-2, e.getMessage()));
				}
			} catch (IOException e) {
				if (receiver != null) {
					receiver.send(-1,
							DownloadUtils.createErrorBundle(-3, e.getMessage()));
				}
			} catch (ConnectionStatusException e) {
				if (receiver != null) {
					
					receiver.send(
							2,
							DownloadUtils
									.createExceptionBundle(new ConnectionStatusException(
											e.getMessage())));
				}
			} catch (Exception e) {
				// Any other failure, such as the IllegalArgumentException for a malformed url, is
				// reported as code 2 with a plain SerializableException holding its message.
				if (receiver != null) {
					receiver.send(
							2,
							DownloadUtils
									.createExceptionBundle(new SerializableException(
											e.getMessage())));
				}
			}
		}
	}

	/**
	 * Serializable so it can travel as an Intent extra, and created by RequestBuilder through its
	 * no-argument constructor; parse fills the result Bundle and returns the code sent to the
	 * receiver.
	 */
	public abstract static class Parser implements Serializable{
		public int handleSuccess(Context context, JSONObject root,
				Bundle bundle) {
			return parse(context, root, bundle);
		}

		public abstract int parse(Context context, JSONObject root, Bundle bundle);

		public int handleResponse(Bundle data, BaseResponse baseResponse) {
			return handleError(data, baseResponse);
		}

		/**
		 * Copies the error chosen by getPrimaryError into the bundle and returns -1, which selects
		 * the error path.
		 */
		public int handleError(Bundle data, BaseResponse baseResponse) {
			ResponseError error = baseResponse.getPrimaryError();
			data.putInt("error_code", error.getCode());
			data.putString("error_message", error.getMessage());
			return -1;
		}

		/**
		 * A missing Success field counts as failure. Errors are collected only when the reply
		 * failed and has an Errors field, so a successful reply keeps a null error list.
		 */
		public BaseResponse parseResponse(JSONObject root) throws JSONException {
			BaseResponse response = new BaseResponse();;
			if (root.has("Success"))
			response.setSuccess(root.getBoolean("Success"));
			else
				response.setSuccess(false);
			if (!root.has("Errors") || response.isSuccess())
				return response;

				JSONArray errorsArray = root
						.getJSONArray("Errors");
				if (errorsArray == null) {
					
					return response;
				}
				for (int j = 0; j < errorsArray.length(); j++) {
					JSONObject errElement = errorsArray.getJSONObject(j);
					ResponseError error = new ResponseError();
					// getInt and getString throw JSONException when ErrorCode, ErrorMessage or
					// ParameterName is absent, which aborts the whole parse.
					int code = errElement.getInt("ErrorCode");
					String message = errElement.getString("ErrorMessage");
					// The message goes through handleErrorCode, which may log the user out and
					// append a logged-out note, before the error is stored.
					message=handleErrorCode(code, message);
					error.setCode(code);
					error.setMessage(message);
					error.setParameterName(errElement.getString("ParameterName"));
					response.addError(error);
				}
			
			return response;
		}

	}
	 /**
	  * Wraps handleSessionError; if it throws, the stack trace is printed and the original message
	  * is returned unchanged.
	  */
	 public static String handleErrorCode(int code,String message){
		 try {
			message=DownloadUtils.handleSessionError(code, message);
		} catch (SDKNotInitializedException e) {
			e.printStackTrace();
		} catch (NoUserLoggedException e) {
			e.printStackTrace();
		}
		 return message;
	 }
	 /**
	  * Hash of the request secret followed by the body text; it is sent as the ShaSign header and
	  * compared with the ShaSign header of POST responses.
	  */
	 private static String signRequest(Context context,String body){
			String requestSecret = SdkSettings.getRequestSecret(context);
			String requestSignature = HashUtils.computeHash(requestSecret+body);
			return requestSignature;
		}

	/**
	 * Stores the context for later error handling, then dispatches on method. Any other method
	 * value returns -1 with data still empty, which the service forwards, so the callback sees
	 * error code 0 and a null message.
	 */
	public static int sendRequest(Context context, int method, String url,
			Bundle data, String params, Parser parser, ResultReceiver receiver) throws Exception {
		appContext=context;
		if (method == METHOD_GET) {
			return getRequest(context, url, params, data, parser, receiver);
		} else if (method == METHOD_POST) {
			return postRequest(context, url, params, data, parser, receiver);
		}
		else
			return -1;

	}

	public static Bundle createErrorBundle(int errorCode, String errorMessage) {
		Bundle bundle = new Bundle();
		bundle.putInt("error_code", errorCode);
		bundle.putString("error_message", errorMessage);
		return bundle;
	}

	public static Bundle createExceptionBundle(SerializableException exception) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("exception", exception);
		return bundle;
	}

	/**
	 * Joins the lines with no separator, so line breaks in the body are dropped, then closes the
	 * stream.
	 */
	public static String readStream(InputStream stream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(stream));
		StringBuilder builder = new StringBuilder();
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			builder.append(line);
		}
		stream.close();

		return builder.toString();
	}

	/**
	 * Returns only 0 or 2, never -1, so the service forwards nothing itself; the outcome goes to
	 * the receiver from here or from the certificate listener.
	 */
	public static int postRequest(Context context, String url,
			String jsonParameters, Bundle data, Parser parser,
			ResultReceiver receiver) {
		URL finalUrl = null;
		try {

			finalUrl = new URL(url);

		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid url: " + url);
		}

		OutputStream outputStream;
		int statusCode = 0;
		int result = 0;
		HttpsURLConnection con = null;
		ConnectionTimer timer=null;
		try {
			con = (HttpsURLConnection) finalUrl.openConnection();
			con.setRequestMethod("POST");
			
			con.setRequestProperty("Content-Type", "application/json");
			con.setRequestProperty("charset", "utf-8");
			
			// Timeouts, the ShaSign header and the watchdog timer are set up only when there is a
			// body; a POST without parameters uses default timeouts and no timer.
			if (jsonParameters != null) {
				con.setDoOutput(true);

				con.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
				con.setReadTimeout(DEFAULT_CONNECTION_TIMEOUT);
				
				VmtLog.info("request hash: "+signRequest(context, jsonParameters));
				con.setRequestProperty("ShaSign", signRequest(context, jsonParameters));
					timer = new ConnectionTimer(Thread.currentThread(),
							con);

					// The timer thread disconnects con after DEFAULT_CONNECTION_TIMEOUT unless
					// setFinished(true) is called first, on a 200 status or in finally.
					new Thread(timer).start();	
				outputStream = con.getOutputStream();
				
				outputStream.write(jsonParameters
						.getBytes("UTF-8"));
				outputStream.close();
			} 

			 statusCode = con.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
			VmtLog.info("throwing exception !!!!");
				result = 2;
				ConnectionStatusException e = new ConnectionStatusException(
						"Post failed with error code " + statusCode);
				data.putSerializable("exception", e);
				// The catch below receives this exception, replaces the bundle entry with a new
				// ConnectionStatusException carrying the same message and sends code 2.
				throw e;

			}else{
				if (timer != null)
					timer.setFinished(true);
				// the response is read and delivered once the server certificate has been checked
				verifyServerCertificate(context, con,
						con.getURL().getHost(),
						con.getURL().getPort() == -1 ? 443 : con.getURL()
						.getPort(), parser, receiver);
			}
		} catch (Exception e) {
			// Every failure in the try, including a non-200 status, is reported here as code 2
			// with data as it stands.
			data.putSerializable("exception",
					new ConnectionStatusException(e.getMessage()));
			if (receiver != null)
				receiver.send(2, data);			
			VmtLog.error("exception in post: "+e.getMessage());
		} finally {
			if (con != null) {			
				con.disconnect();
				if (timer != null)
					timer.setFinished(true);
			}
		}
		return result;

	}

	/**
	 * Opens a separate TLS socket to the same host and port with the default factory and every
	 * supported cipher suite enabled. The attached CertificateVerifier reads and delivers con's
	 * response once the handshake completes.
	 */
	private static void verifyServerCertificate(final Context context,
			final HttpsURLConnection con, String host, int port,
			Parser parser, ResultReceiver receiver) {
		try {

			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory
					.getDefault();
			SSLSocket socket = (SSLSocket) factory.createSocket(host, port);

			String[] defaultCipherSuites = socket.getSupportedCipherSuites();
			socket.setEnabledCipherSuites(defaultCipherSuites);

			socket.addHandshakeCompletedListener(new CertificateVerifier(
					context, con, parser, receiver));
			socket.startHandshake();
			socket.close();
		} catch (IOException e1) {

			e1.printStackTrace();
			// A socket or handshake failure is reported as code 2.
			receiver.send(2, createExceptionBundle(new ConnectionStatusException(e1.getMessage())));
		}
	}

	/**
	 * Unlike postRequest, the timer always starts, failures propagate to the caller, and the body
	 * is parsed directly with no certificate or ShaSign response check.
	 */
	public static int getRequest(Context context, String url,
			String jsonParameters, Bundle data, Parser parser,
			ResultReceiver receiver) throws Exception {
		URL finalUrl = null;
		try {

			finalUrl = new URL(url);

		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid url: " + url);
		}

		OutputStream outputStream;
		int statusCode = 0;
		HttpsURLConnection con = null;
		ConnectionTimer timer = null;
		try {
			con = (HttpsURLConnection) finalUrl.openConnection();
			con.setRequestMethod("GET");
			con.setRequestProperty("Content-Type", "application/json");
			con.setRequestProperty("charset", "utf-8");
			
				timer = new ConnectionTimer(Thread.currentThread(),
						con);

				new Thread(timer).start();			
			

			if (jsonParameters != null) {
				con.setDoOutput(true);
				con.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
				con.setReadTimeout(DEFAULT_CONNECTION_TIMEOUT);
				con.setRequestProperty("ShaSign", signRequest(context, jsonParameters));
				outputStream = con.getOutputStream();

				outputStream.write(jsonParameters
						.getBytes("UTF-8"));
				outputStream.close();
			}

			statusCode = con.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
			VmtLog.info("throwing exception !!!!");
				ConnectionStatusException e = new ConnectionStatusException(
						"Post failed with error code " + statusCode);
				data.putSerializable("exception", e);
				// Not caught here; DownloadService2 reports it as code 2.
				throw e;
			}
			
			
			// The timer is stopped before the body is read, so the watchdog no longer bounds that
			// read.
			timer.setFinished(true);
			String response = DownloadUtils.readStream(con.getInputStream());

			int resultCode;
			JSONObject jsonObject = new JSONObject(response);
			BaseResponse resposeAStracta =  parser.parseResponse(jsonObject);
			// A failed reply goes to handleError, which returns -1; a successful one goes to
			// handleSuccess.
			if (!resposeAStracta.isSuccess()){
				resultCode = parser.handleError(data, resposeAStracta);
			}
			else
				resultCode = parser.handleSuccess(context, jsonObject, data);
			// an error result (-1) is sent by the service that made the request
			if (resultCode != -1)
				receiver.send(resultCode, data);
			return resultCode;
			
		} finally {
			if (con != null) {
				con.disconnect();
				if (timer!=null)
					timer.setFinished(true);
			}
		}

	}

	/**
	 * After the extra handshake it checks the host name, looks in con's chain for a currently
	 * valid certificate that matches either the expected issued-to name or the request host's
	 * domain, and only then parses the response and checks its ShaSign header.
	 */
	static class CertificateVerifier implements HandshakeCompletedListener {

		private HttpsURLConnection con;
		private Parser parser;
		private ResultReceiver receiver;
		private Context context;

		public CertificateVerifier(Context context,HttpsURLConnection con, Parser parser,
				ResultReceiver receiver) {

			this.con = con;
			this.parser = parser;
			this.receiver = receiver;
			this.context=context;
		}

		@Override
		public void handshakeCompleted(HandshakeCompletedEvent event) {
			String jsonResult;
			try {
				boolean validCertificate = false;
				// The chain comes from con, not from the handshake event, and each entry is cast
				// to X509Certificate.
				Certificate[] certificates = con.getServerCertificates();
				X509Certificate[] x509Certificate = new X509Certificate[certificates.length];
				for (int i = 0; i < certificates.length; i++) {
					x509Certificate[i] = (X509Certificate) certificates[i];
				}

				// The body is read before the checks and parsed only if they pass.
				jsonResult = DownloadUtils.readStream(con.getInputStream());

				// Before Android P the request host must equal the handshake's peer host; from P
				// on this check is skipped and counts as passed.
				Boolean validationHostName = Build.VERSION.SDK_INT < Build.VERSION_CODES.P
						? con.getURL().getHost()
								.equals(event.getSession().getPeerHost())
						: true;

				if (validationHostName) {
					// validCertificate ends true only when the loop breaks on a match; a
					// certificate that is expired, not yet valid or matches neither name resets it
					// to false at the bottom.
					for (X509Certificate certificate : x509Certificate) {
						try {
							certificate.checkValidity();
							validCertificate = true;
						} catch (CertificateExpiredException e) {

							VmtLog.error(e.getMessage());
						} catch (CertificateNotYetValidException e) {

							VmtLog.error(e.getMessage());
						}
						if (validCertificate) {
							SslCertificate ssl = new SslCertificate(certificate);

							SslCertificate.DName issuedTo = ssl.getIssuedTo();
							// First match: the certificate's common name equals the
							// certificate_issued_to string resource.
							boolean isMerchantCertificate = issuedTo
									.getCName()
									.equals(context
											.getResources()
											.getString(
													R.string.certificate_issued_to));
							boolean isServerCertificate = false;
							// Second match: only the first subject alternative name is used, and
							// its value from the first dot onward must equal the request host from
							// its first dot onward; api.example.com and pay.example.com both give
							// .example.com.
							if (certificate.getSubjectAlternativeNames() != null) {
								Object onlyCertificate = ((List) certificate
										.getSubjectAlternativeNames().toArray()[0])
										.get(1);
								if (onlyCertificate != null) {
									String valueCertificate = (String) ((List) certificate
											.getSubjectAlternativeNames()
											.toArray()[0]).get(1);
									if (valueCertificate.contains(".")) {
										isServerCertificate = valueCertificate
												.substring(
														valueCertificate
																.indexOf("."))
												.equals(con.getURL()
														.getHost()
														.substring(
																con.getURL()
																		.getHost()
																		.indexOf(".")));

									}
								}
							}
							if (isMerchantCertificate || isServerCertificate)
								break;
						}
						validCertificate = false;
					}
					Bundle data = new Bundle();
					int resultCode = 0;

					if (!validCertificate) {
						data.putInt("ErrorCode", 998);
						data.putString("error_message", "Incorrect certificate");
						resultCode = -1;
					} else {
						try {
							JSONObject jsonObject = new JSONObject(jsonResult);
							
							BaseResponse responseAStracta=  parser.parseResponse(jsonObject); 
							
							if (!responseAStracta.isSuccess())
								resultCode = parser.handleError(data, responseAStracta);
							
							else {
								VmtLog.info("server hash "+con.getHeaderField("ShaSign"));
								VmtLog.info("response hash "+signRequest(context, jsonResult));

								// A successful body reaches handleSuccess only when the response's
								// ShaSign header equals the hash of the secret and the raw body;
								// otherwise the result is -1 with error 997.
								if (con.getHeaderField("ShaSign") != null &&
										con.getHeaderField("ShaSign").equals(signRequest(context, jsonResult)))
								resultCode = parser.handleSuccess(context, jsonObject, data);
								else{		
									resultCode = -1;
									data.putInt("ErrorCode", 997);
									data.putString("error_message", "Incorrect response");
									resultCode = -1;
								}
							}

						} catch (Exception e) {
							// Any parse or handler failure becomes code 2 with its message wrapped
							// in a SerializableException.
							VmtLog.error("invalid JSON");
							resultCode = 2;
							data.putSerializable("exception", new SerializableException(e.getMessage()));
						}
					}
					
					
					// Every code is sent from here, including the one from handleSuccess, because
					// postRequest sends nothing on success.
					receiver.send(resultCode, data);
				} else {
					Bundle data = new Bundle();
					int resultCode = -1;
					data.putInt("ErrorCode", 998);
					data.putString("error_message", "Incorrect certificate");
					receiver.send(resultCode, data);
				}
			} catch (Exception e) {
				VmtLog.error("exception " +e.getMessage());
				receiver.send(2, createExceptionBundle(new SerializableException(e.getMessage())));
			}

		}
	}

	/**
	 * Collects the request settings and starts the given DownloadService2 subclass; each setter
	 * returns this for chaining.
	 */
	public static class RequestBuilder {
		
		private ResultCallback callback;
		private String url;
		private int method;

		private Parser parser;
		private String params;
		
		public RequestBuilder setMethod(int method) {
			this.method = method;
			return this;
		}

		public RequestBuilder setCallback(ResultCallback callback) {
			this.callback = callback;
			return this;
		}

		/**
		 * Creates the parser through its no-argument constructor; if that fails, the error is
		 * printed and parser keeps its previous value.
		 */
		public RequestBuilder setParser(Class<? extends Parser> clazz) {
		
			try {
				this.parser = clazz.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			

			return this;

		}

		public RequestBuilder setUrl(String url) {
			this.url = url;
			return this;
		}
			
		public void send(Context context,
				Class<? extends DownloadService2> clazz) {
			// Without a url no service starts and the callback gets no call at all.
			if (url==null)
				return;
			
			VmtLog.infoChunked("", "REQUEST TO: "+ this.url + "  method: "+ this.method + "  params: "+ this.params);
			
			// The action string is set, but the explicit component class decides which service
			// runs.
			context.startService(new Intent(context, clazz)
					.setAction("com.webservice.AbstractDownloadService")
					.putExtra("method", method).putExtra("url", url)
					.putExtra("params", params)
					.putExtra("receiver", callback)
					.putExtra("parser", parser));
		}

		public RequestBuilder setParams(String params) {
			this.params = params;
			return this;
		}
		
	}


	/**
	 * Code 116 and code 165 become exceptions, and the second carries deferral info read from
	 * preferences through appContext; every other code returns false.
	 */
	public static boolean checkErrorCode(int errorCode, String messageError) throws AccountDeferredException, OtherDeviceAlreadyRegisteredException {
		if (errorCode==116){
			throw new OtherDeviceAlreadyRegisteredException();
		}
		if (errorCode==165){
			throw new AccountDeferredException(AccountUtils.getDeferralInfo(SdkPreferences.getInstance(appContext)));
		}	

		
		return false;
	}
	/**
	 * For each code listed below, a logged-in user is logged out and the user_logged_out text is
	 * appended after a space; code 9 with message Session expired returns Session expired followed
	 * by that text. Other codes, or no logged-in user, leave the message unchanged.
	 */
	public static String handleSessionError(int errorCode, String messageError)
			throws NoUserLoggedException, SDKNotInitializedException {

		SdkPreferences sp = SdkPreferences.getInstance(appContext);
		String message = messageError;

		switch (errorCode) {
		case (9):
		case (10):
		case (11):
		case (1):
		case (2):
		case (997): // incorrect response
		case (998): // incorrect certificate
		case (999):
		case (164):
		case (169): {
			if (!APIProvider.isLoggedIn())
				break;
			APIProvider.logOut();
			message = messageError + " "
					+ appContext.getString(R.string.user_logged_out);
			break;

		}
		// Code 5 also requires an account stored in preferences before it logs out.
		case (5): {
			if (!AccountUtils.hasLoggedAccount(sp)) {
				break;
			}
			if (!APIProvider.isLoggedIn())
				break;
			APIProvider.logOut();
			message = messageError + " "
					+ appContext.getString(R.string.user_logged_out);
			break;

		}

		default:
			break;
		}
		return message;
	}
	
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;

	/**
	 * In milliseconds; used for the connect and read timeouts and for the ConnectionTimer sleep.
	 */
	public static final int DEFAULT_CONNECTION_TIMEOUT = 15000;

}
