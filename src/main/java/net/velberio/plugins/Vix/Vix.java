/*
 * Bridges a Cordova web page to the ticketing SDK exposed through the static APIProvider. execute
 * receives an action name and a JSON argument array. Each branch either answers at once with a
 * PluginResult or passes a PlusHandler to an SDK call and sends nothing itself. initialize must
 * run first, because it fills the static ctx and webView that execute, the image helpers and
 * fireEvent read. Tickets and users are wrapped in PlusTicket or PlusUser and serialised with
 * Gson; GenerateQrCode and GenerateFlashPassImage return bitmaps as Base64 PNG text.
 */
package net.velberio.plugins.Vix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import exceptions.NoFlashPassAnimationsException;
import exceptions.SDKNotInitializedException;

import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.List;

import modules.flashPassManagerModule.FlashPassAnimData.FlashPassAnimation;
import modules.ticketManagerModule.TicketData.PurchasedTicket;
import modules.userAccountManagerModule.UserData.User;

import net.iharder.Base64;
import storage.TicketDataStore;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

import sdk.APIProvider;

/**
 * Cordova plugin whose context and web view live in static fields, so every instance shares the
 * values set by the most recent initialize.
 */
public class Vix extends CordovaPlugin {
	/**
	 * Event name meant for fireEvent; passing it makes the page call
	 * window.cordova.plugins.Vix.onTicketSelection.
	 */
	public static String ticketSelectionEvent = "TicketSelection";

	private static final String LOG_TAG = "Vix";
	/**
	 * Application context rather than the activity, so it is not tied to one activity's lifetime;
	 * used for SDK calls, resources and starting activities.
	 */
	private static Context ctx;
	/**
	 * Copied from the base class field after super.initialize; fireEvent dereferences it, so an
	 * event fired before initialize fails with a NullPointerException.
	 */
	private static CordovaWebView webView;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// super.initialize has to run first, since it is what stores the web view in the inherited
		// field copied here.
		Vix.webView = super.webView;
		ctx = cordova.getActivity().getApplicationContext();
	}

	/**
	 * Masks a credential for logging by keeping its first four characters and the four that end
	 * one before the last. For "ABCDEFGHIJ" (length 10), substring(0,4) gives "ABCD" and
	 * substring(5,9) gives "FGHI", so the result is "ABCD", a run of asterisks, then "FGHI". Input
	 * shorter than five characters, or null, makes the substring calls throw, which is rethrown as
	 * IllegalArgumentException.
	 */
	private String anonimizeString(String string) {
		try {
			return MessageFormat.format("{0}******************{1}", string.substring(0, 4),
					string.substring(string.length()-5, string.length()-1));
		}
		catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Dispatches on the action name, compared without regard to case, and every path returns true,
	 * so an unsupported name is answered with an ERROR result rather than a false return.
	 * Exceptions not caught inside a branch, such as a JSONException when an expected argument is
	 * missing, end in the outer catch, which replies ERROR "Vix PLUGIN ERROR". Branches that pass
	 * hand to the SDK send no result themselves.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public boolean execute(final String action, JSONArray data, final CallbackContext callbackContext) {
		try {
			Log.d(LOG_TAG, "Vix.execute action=" + action);
			// Logs the account's deferral state only. It has its own catch, so a failing account
			// lookup cannot stop the dispatch below.
			try {
				if (APIProvider.doesInstanceExist() && APIProvider.isLoggedIn()) {
					User userAccount = APIProvider.getUserAccount();
					Log.d(LOG_TAG, "APIProvider.getUserAccount " + "isAccountDeferred=" + userAccount.isAccountDeferred() + " getDeferredUntil()=" + userAccount.getDeferredUntil());
				}
			}
			catch (Exception e) {
				Log.d(LOG_TAG, "APIProvider.getUserAccount exception=" + e.getClass().toString() + "   Message=" + e.getMessage());
			}

			// Built for every action, even those that never use it. It carries the callback
			// context and the action name, and the listener passed in does nothing on finish or
			// progress.
			final PlusHandler hand = new PlusHandler(ctx, callbackContext,
					new OnTaskFinished() {

						@Override
						public void onFinish() {
						}

						@Override
						public void onStillWorking(String reason) {
						}

					}, action.toString());
			// Synchronous set-up. It replies OK with an empty string on success. Any failure
			// becomes ERROR "Vix init ERROR", including anonimizeString rejecting an id or key
			// shorter than five characters.
			if (action.equalsIgnoreCase("init")) {
				try {
					Log.d(LOG_TAG, "APIProvider.init");
					String resellerId = data.getString(0);
					String resellerKey = data.getString(1);
					Log.d(LOG_TAG, MessageFormat.format("Initializing with reseller id: {0} and reseller key: {1}", anonimizeString(resellerId), anonimizeString(resellerKey)));
					APIProvider.init(ctx, resellerId,
							resellerKey);
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.OK, ""));
				} catch (Exception e) {
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.ERROR, "Vix init ERROR"));
				}

				return true;
			} else if (action.equalsIgnoreCase("initAndUpdate")) {

				Log.d(LOG_TAG, "APIProvider.initAndUpdate");
				String resellerId = data.getString(0);
				String resellerKey = data.getString(1);
				// Unlike init there is no local catch, so a short id or key, or a failing
				// initAndUpdate, reaches the outer catch and replies "Vix PLUGIN ERROR".
				Log.d(LOG_TAG, MessageFormat.format("Initializing with reseller id: {0} and reseller key: {1}", anonimizeString(resellerId), anonimizeString(resellerKey)));
				APIProvider.initAndUpdate(ctx, resellerId, resellerKey, hand);

				return true;

			} else if (action.equalsIgnoreCase("update")) {

				Log.d(LOG_TAG, "APIProvider.update");
				APIProvider.update(hand);

				return true;

			} else if (action.equalsIgnoreCase("doesInstanceExist")) {

				Log.d(LOG_TAG, "APIProvider.doesInstanceExist");
				boolean val = APIProvider.doesInstanceExist();
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.OK, val));
				return true;

			} else if (action.equalsIgnoreCase("registerUser")) {

				String email = data.getString(0);
				String psw = data.getString(1);
				String phone = data.getString(2);
				// A JSON null argument comes out of getString as the text "null", and that text is
				// what is rejected here. Empty strings pass this check.
				if (email.equals("null") || psw.equals("null")
						|| phone.equals("null")) {
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.INVALID_ACTION,
							"null argument exception"));
					return true;
				}

				Log.d(LOG_TAG, "APIProvider.registerUser");
				APIProvider.registerUser(email, psw, phone, hand);
				return true;

			} else if (action.equalsIgnoreCase("isLoggedIn")) {

				Log.d(LOG_TAG, "APIProvider.isLoggedIn");
				boolean val = APIProvider.isLoggedIn();
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.OK, val));
				return true;

			} else if (action.equalsIgnoreCase("logOut")) {

				Log.d(LOG_TAG, "APIProvider.logOut");
				APIProvider.logOut(hand);
				return true;

			} else if (action.equalsIgnoreCase("loginUser")) {

				String email = data.getString(0);
				String psw = data.getString(1);

				// Same "null" text check as registerUser, applied to the two login arguments.
				if (email.equals("null") || psw.equals("null")) {
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.INVALID_ACTION,
							"null argument exception"));
					return true;
				}

				Log.d(LOG_TAG, "APIProvider.loginUser");
				APIProvider.loginUser(email, psw, hand);

				return true;

			} else if (action.equalsIgnoreCase("getUserAccount")) {

				try {
					Log.d(LOG_TAG, "APIProvider.getUserAccount");
					// If the lookup or serialisation throws, the catch sends ERROR and control
					// falls through to the final return true.
					User user = APIProvider.getUserAccount();
					Gson gson = new Gson();
					PlusUser plusUser = new PlusUser(user);
					String gujson = gson.toJson(plusUser);
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.OK, gujson));
					return true;
				} catch (Exception e) {
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.ERROR, "Vix getUserAccount ERROR"));
				}

			} else if (action.equalsIgnoreCase("downloadPurchasedTickets")) {

				Log.d(LOG_TAG, "APIProvider.downloadPurchasedTickets");
				APIProvider.downloadPurchasedTickets(hand);

				return true;

			} else if (action.equalsIgnoreCase("getStoredPurchasedTickets")) {
				try {
					Log.d(LOG_TAG, "APIProvider.getStoredPurchasedTickets");

					List<PurchasedTicket> storedPurchasedTickets = APIProvider.getStoredPurchasedTickets();
					// Stored tickets are first filtered by sale id through ParsingUtils, then
					// converted to PlusTicket before Gson serialises the list.
					List<PurchasedTicket> listTickets = ParsingUtils.getFilteredPurchasedTicketsBySaleId(storedPurchasedTickets);
					List<PlusTicket> parsedTickets = ParsingUtils.parseTickets(listTickets);

					Gson gson = new Gson();
					String gujsonlist = gson.toJson(parsedTickets);
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.OK, gujsonlist));
				} catch (Exception e) {
					// Any failure is reported as OK with an empty JSON array, so the page sees the
					// same reply as when no tickets are stored.
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.OK, "[]"));
				}

				return true;

			} else if (action.equalsIgnoreCase("getTicketWithId")) {

				java.lang.Integer ticketId;
				try {
					// Only a non-numeric id is answered with INVALID_ACTION here. A missing
					// argument throws JSONException, which the outer catch handles.
					ticketId = Integer.parseInt(data.getString(0));
				} catch (NumberFormatException e) {
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.INVALID_ACTION,
							"null argument exception"));
					return true;
				}

				Gson gson = new Gson();
				Log.d(LOG_TAG, "APIProvider.getTicketWithId");
				PurchasedTicket t = APIProvider.getTicketWithId(ticketId);
				PlusTicket pt = new PlusTicket(t);
				String json = gson.toJson(pt);
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.OK, json));

				return true;

			} else if (action.equalsIgnoreCase("activateTicketWithId")) {
				java.lang.Integer ticketId;
				try {
					ticketId = Integer.parseInt(data.getString(0));
				} catch (NumberFormatException e) {
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.INVALID_ACTION,
							"null argument exception"));
					return true;
				}
				Log.d(LOG_TAG, "APIProvider.activateTicketWithId");
				// The activation result is checked only to log when it is not ACTIVE. The reply is
				// built from a second lookup by id, not from the returned object, and is OK either
				// way.
				PurchasedTicket ticketAttiOggetto = APIProvider
						.activateTicketWithId(ticketId, null);
				PurchasedTicket t = APIProvider.getTicketWithId(ticketId);
				if (ticketAttiOggetto.getTicketState() != PurchasedTicket.TicketStateEnum.ACTIVE) {
					Log.e(LOG_TAG, "Ticket ATTIVATO MA RISULTA NON ATTIVO!!!");
				}
				PlusTicket pt = new PlusTicket(t);
				Gson gson = new Gson();
				String json = gson.toJson(pt);

				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.OK, json));
				return true;

			} else if (action.equalsIgnoreCase("uploadActivatedTickets")) {

				Log.d(LOG_TAG, "APIProvider.uploadActivatedTickets");
				APIProvider.uploadActivatedTickets(hand);

				return true;

			} else if (action.equalsIgnoreCase("deleteAllExpiredTickets")) {
				Log.d(LOG_TAG, "APIProvider.deleteAllExpiredTickets");
				APIProvider.deleteAllExpiredTickets(hand);
				return true;

			} else if (action.equalsIgnoreCase("updateTicketStates")) {
				Log.d(LOG_TAG, "APIProvider.updateTicketStates");
				APIProvider.updateTicketStates(hand);
				return true;

			} else if (action.equalsIgnoreCase("getPurchaseURL")) {

				// lang is forwarded to VixActivity as its "language" extra.
				final String lang = data.getString(0);
				Log.d(LOG_TAG, "APIProvider.getPurchaseURL");
				APIProvider.getPurchaseURL(APIProvider.Language.ITA);
				Log.d(LOG_TAG,
						"getPurchaseURL: ACCOUNT *NOT* DEFERRED ==> Continuo normalmente");
				Intent intent = new Intent(ctx,
						VixActivity.class);
				// Starting an activity from an application context requires
				// FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("language", lang);
				// The callback context is handed to VixActivity statically before the launch, and
				// this branch sends no result of its own.
				VixActivity.setContextCallBack(callbackContext);
				ctx.startActivity(intent);
				return true;

			} else if (action.equalsIgnoreCase("getTicketToken")) {

				Log.d(LOG_TAG, "APIProvider.getTicketToken");
				APIProvider.getTicketToken(hand);

				return true;
			}// GENERATE QRCODE
			else if (action.equalsIgnoreCase("getQrCode")) {
				// The worker thread replies through this request's own callback context.
				final CallbackContext qrCodeContext = callbackContext;
				final String ticketId = data.getString(0);
				// Encoding runs on Cordova's thread pool, off the thread that called execute.
				// execute returns true at once, and the result arrives later through
				// qrCodeContext.
				cordova.getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						try {

							// A non-numeric id throws NumberFormatException here. The catch at the
							// end of run handles it and sends ERROR with the exception message.
							Integer tId = Integer.parseInt(ticketId);
							PurchasedTicket ticket = null;
							try {
								Log.d(LOG_TAG, "APIProvider.getTicketWithId");
								ticket = APIProvider.getTicketWithId(tId);
							} catch (Exception e1) {
								e1.printStackTrace();
								qrCodeContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Error getTicketWithId"));
							}
							// If the lookup failed, ERROR was already sent and ticket is still
							// null, so this check prevents a second reply.
							if (ticket != null) {
								// Get the signed ticket data
								String ticketData = ticket
										.getSignedTicketData();
								// save the ticketdata
								TicketDataStore.storeSignedTicketData(ctx,
										ticketData);
								// The signed data is stored before encoding. If GenerateQrCode
								// fails it returns an empty string, which is still sent as OK.
								String qrCode = GenerateQrCode(ticketData);
								qrCodeContext.sendPluginResult(new PluginResult(
										PluginResult.Status.OK, qrCode));
							}
						} catch (Exception err) {
							qrCodeContext.sendPluginResult(new PluginResult(
									PluginResult.Status.ERROR, err.getMessage()));
						}
					}
				});

				return true;
			} else if (action.equalsIgnoreCase("setFiscalData")) {

				// A missing argument throws JSONException inside this try and is answered with
				// ERROR "Wrong parameters." rather than the generic plugin error.
				try {
					String fiscalCode = data.getString(0);
					String vatNumber = data.getString(1);
					String ticketCode = data.getString(2);
					Log.d(LOG_TAG,
							"APIProvider.setFiscalInformationForUser");
					APIProvider.setFiscalInformationForUser(fiscalCode,
							vatNumber, ticketCode, null, null, null, null, hand);
				} catch (Exception e) {
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.ERROR, "Wrong parameters."));
				}

				return true;

			} else if (action.equalsIgnoreCase("getFiscalData")) {

				Log.d(LOG_TAG,
						"APIProvider.getFiscalInformationForUser");
				APIProvider.getFiscalInformationForUser(hand);

				return true;

			} else if (action.equalsIgnoreCase("signInMetroRide")) {
				String ticketId = data.getString(0);
				Integer id;
				try {
					// A non-numeric id is answered with ERROR carrying the parse exception's
					// message.
					id = Integer.parseInt(ticketId);
				} catch (Exception e) {
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.ERROR, e.getMessage()));
					return true;
				}

				// t stays null if the lookup throws. The ERROR already sent then ends the branch,
				// because the block below is skipped.
				PurchasedTicket t = null;
				try {
					Log.d(LOG_TAG, "APIProvider.getTicketWithId");
					t = APIProvider.getTicketWithId(id);
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.ERROR, "Error getTicketWithId"));
				}
				try {

					if (t != null) {
						Log.d(LOG_TAG,
								"APIProvider ticket.isSingleMetroRide");
						// Only single-ride tickets continue; any other ticket gets ERROR "Not a
						// singleRide ticket."
						if (!t.isSingleMetroRide()) {
							callbackContext.sendPluginResult(new PluginResult(
									PluginResult.Status.ERROR,
									"Not a singleRide ticket."));
							return true;
						}

						Log.d(LOG_TAG,
								"APIProvider  ticket.getSignedTicketDataForSingleRide");
						// Its return value is not used; the reply below is built from a fresh
						// lookup by id rather than from t.
						t.getSignedTicketDataForSingleRide();

						Gson gson = new Gson();
						Log.d(LOG_TAG, "APIProvider.getTicketWithId");
						PurchasedTicket ticket = APIProvider
								.getTicketWithId(id);
						PlusTicket pt = new PlusTicket(ticket);
						String json = gson.toJson(pt);

						callbackContext.sendPluginResult(new PluginResult(
								PluginResult.Status.OK, json));
					}
				} catch (Exception e) {
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.ERROR, e.getMessage()));
				}

				return true;
			} else if (action.equalsIgnoreCase("deleteUser")) {

				String psw = data.getString(0);

				// Deletion is attempted only when the SDK reports a logged-in user. Otherwise
				// ERROR "User is not logged in" is sent without calling the SDK.
				boolean val = APIProvider.isLoggedIn();

				if (val == true) {

					Log.d(LOG_TAG, "APIProvider.deleteUserAccount");
					APIProvider.deleteUserAccount(psw, hand);
					return true;
				} else {

					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.ERROR, "User is not logged in"));
					return true;

				}
			} else if (action.equalsIgnoreCase("loginUserWithNewDevice")) {

				String email = data.getString(0);
				String password = data.getString(1);
				String phone = data.getString(2);

				// This branch rejects empty strings, not the "null" text checked in registerUser.
				// All three values must be non-empty to reach the SDK.
				if (!(email.equals("") || password.equals("") || phone
						.equals(""))) {
					Log.d(LOG_TAG, "APIProvider.loginUserWithNewDevice");
					APIProvider.loginUserWithNewDevice(email, password, phone,
							hand);
				} else {
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.ERROR,
							"loginUserWithNewDevice : Wrong Parameters"));
				}
				return true;

			} else if (action.equalsIgnoreCase("getNfcStatus")) {
				// Replies with the enum constant's name as plain text.
				NFCDetector detector = new NFCDetector(ctx);
				String status = detector.getNfcStatus().name();
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.OK, status));
				return true;
			} else if (action.equalsIgnoreCase("openWirelessSettings")) {
				// The NFC settings screen opens only on KitKat (API 19) and newer. Older devices
				// open nothing, but OK true is sent in both cases.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
				}
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.OK, true));
				return true;
			}
			else if (action.equalsIgnoreCase("getLibraryVersion")) {
				Log.d(LOG_TAG, "APIProvider.getLibraryVersion");
				String libraryVersion = APIProvider
						.getLibraryVersion(ctx);
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.OK, libraryVersion));
				return true;
			}
			else if (action.equalsIgnoreCase("isVixSupported")) {
				// OK with no payload is sent unconditionally; no check is made.
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.OK));
				return true;
			} else if (action.equalsIgnoreCase("updateCorrectionFactor")) {
				Log.d(LOG_TAG, "APIProvider.updateCorrectionFactor");
				APIProvider
						.updateCorrectionFactor(hand);
				return true;
			} else if (action.equalsIgnoreCase("getFlashPassAnimation")) {
				// Throws when there is no flash pass for today or the SDK is not initialised.
				// Neither exception is caught here, so both reach the outer catch.
				String flashPassImageAsBase64 = GenerateFlashPassImage();
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.OK, flashPassImageAsBase64));
				return true;
			} else if (action.equalsIgnoreCase("updateTicketStates")) {
				try {
					Log.d(LOG_TAG, "APIProvider.updateTicketStates");
					APIProvider.updateTicketStates();
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.OK, ""));
				} catch (Exception e) {
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.ERROR,
							"Vix updateTicketStates ERROR"));
				}
				return true;
			} else if (action.equalsIgnoreCase("getUserLockedOutStatus")) {
				Log.d(LOG_TAG,
						"APIProvider.getUserLockedOutStatus");
				// This action runs the purchased-ticket download with hand; no separate lock-out
				// call is made in this branch.
				APIProvider.downloadPurchasedTickets(hand);
				return true;
			}
			else {
				// Unknown action names are answered with ERROR instead of returning false.
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.ERROR, "Action not implemented"));
				return true;
			}
		} catch (Exception e) {
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.ERROR, "Vix PLUGIN ERROR"));
		}
		return true;
	}

	/**
	 * Runs a page callback named "on" plus event, with data pasted in as JavaScript source. For
	 * event "TicketSelection" and data "5", the script is
	 * setTimeout('window.cordova.plugins.Vix.onTicketSelection(5)',0). The call sits inside a
	 * single-quoted string, so data must be an expression without unescaped single quotes. The
	 * zero delay defers the call until the page's current script finishes.
	 */
	public static void fireEvent(String event, String data) {
		String js = "setTimeout('window.cordova.plugins.Vix.on" + event + "("
				+ data + ")',0)";
		webView.sendJavascript(js);
	}

	/**
	 * Encodes text as a QR symbol at error-correction level L, paints each module as a 2x2 block
	 * of black or white pixels, and returns the PNG as Base64. A version 1 symbol has 21 modules
	 * per side, which gives a 42 by 42 bitmap. Any failure is logged and yields an empty string
	 * instead of an exception.
	 */
	public String GenerateQrCode(String text) {

		Log.d(LOG_TAG, "Generating QRCODE");
		Bitmap bitmap = null;
		new MultiFormatWriter();
		try {
			Hashtable<EncodeHintType, Object> hintMap = new Hashtable<EncodeHintType, Object>();
			hintMap.put(EncodeHintType.ERROR_CORRECTION,
					ErrorCorrectionLevel.L);
			com.google.zxing.qrcode.encoder.QRCode qrCode = Encoder.encode(text,
					com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.L);

			ByteMatrix byteMatrix = qrCode.getMatrix();
			int scale = 2;
			final int width = byteMatrix.getWidth() * scale;
			// QR symbols are square, so the matrix width also serves as the height.
			final int height = byteMatrix.getWidth() * scale;

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			int[] pixels = new int[width * height];

			// Pixels are filled row by row into one flat array at index y*width+x. Dividing by
			// scale maps each pixel back to its module, so x = 2 and x = 3 both read module 1.
			for (int y = 0; y < height; y++) {
				int offset = y * width;
				for (int x = 0; x < width; x++) {
					// The encoder stores dark modules as 1 and light ones as 0, so the test >0
					// selects black.
					pixels[offset + x] = byteMatrix.get(x / scale, y / scale) > 0 ? Color.BLACK
							: Color.WHITE;
				}
			}

			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			Log.d(LOG_TAG, "QRCODE Compressing to stream");
			// PNG is lossless, so the quality argument 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			// Recycle the bitmap
			Log.d(LOG_TAG, "QRCODE recycling bitmap");
			// The compressed bytes are already in the stream, so the bitmap's pixel memory can be
			// released before the Base64 step.
			bitmap.recycle();

			return Base64.encodeBytes(stream.toByteArray());

		} catch (Exception e) {
			Log.e(LOG_TAG, "ERROR Generating QRCODE");
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Tints today's flash pass shape with its colour and returns the result as a Base64 PNG. The
	 * shape is decoded as ARGB_8888 and drawn at its own size onto a new bitmap through a
	 * LightingColorFilter that uses the colour both to multiply and to add. For a colour channel
	 * of 0x80, a black pixel becomes 0x80, and a white one becomes 0xFF + 0x80, clamped to 0xFF.
	 * Dark areas therefore take the colour and light areas stay white, while alpha is kept.
	 */
	public String GenerateFlashPassImage()
			throws NoFlashPassAnimationsException, SDKNotInitializedException {
		Log.d(LOG_TAG, "Generating Flash Pass Animation");
		FlashPassAnimation animation = APIProvider
				.getFlashPassForToday();
		Bitmap scaledToFinalSize;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap shape = BitmapFactory.decodeResource(ctx.getResources(),
				animation.getShapeRes(), options);
		scaledToFinalSize = Bitmap.createBitmap(shape.getWidth(),
				shape.getHeight(), Bitmap.Config.ARGB_8888);

		Paint paint = new Paint();
		int mask = ctx.getResources().getColor(
				animation.getColorRes());
		ColorFilter filter = new LightingColorFilter(mask, mask);
		paint.setColorFilter(filter);

		Canvas canvas = new Canvas(scaledToFinalSize);
		// An identity Matrix draws the shape unscaled at the origin, so it exactly covers the
		// same-sized target bitmap.
		canvas.drawBitmap(shape, new Matrix(), paint);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		scaledToFinalSize.compress(Bitmap.CompressFormat.PNG, 100, stream);

		return Base64.encodeBytes(stream.toByteArray());
	}

	/**
	 * For a BitmapDrawable, returns the drawable's own bitmap object, so recycling the result also
	 * affects the drawable. Any other drawable is rendered into a new ARGB_8888 bitmap sized by
	 * its intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {

		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap;
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Drawables without a natural size report -1, and createBitmap rejects sizes below 1, so
		// each side is raised to at least 1 pixel. A ColorDrawable therefore becomes a 1x1 bitmap.
		width = width > 0 ? width : 1;
		height = height > 0 ? height : 1;
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, because a drawable paints only within its bounds.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
