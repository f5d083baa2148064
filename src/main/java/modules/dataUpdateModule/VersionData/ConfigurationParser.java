package modules.dataUpdateModule.VersionData;

import android.content.Context;
import android.os.Bundle;

import core.SdkPreferences;
import core.SdkSettings;
import core.communication.BaseResponse;
import core.communication.DownloadUtils;
import core.logging.JsonDateUtils;
import core.logging.VmtLog;

import exceptions.ParserException;
import exceptions.SDKNotInitializedException;

import modules.AtacPurchaseModule.AttackPurchaseDataManagers.PurchaseDataStore;
import modules.serverTimeCorrectionModule.ServerTimeCorrector;
import modules.serverTimeCorrectionModule.ServerTimeCorrectionData.TimeCorrectionControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the version response into a {@link ConfigurationVersionHolder} and
 * applies the ticket and server time settings it carries.
 */
public class ConfigurationParser extends DownloadUtils.Parser {

	/**
	 * Stores the optional ticket settings of the response.
	 */
	private void applyTicketSettings(JSONObject json, Context context)
			throws JSONException {
		SdkPreferences prefs = SdkPreferences.getInstance(context);
		// An absent key leaves the stored setting unchanged.
		if (json.has("OnlineTicketActivation")) {
			SdkSettings.setOnlineTicketActivation(prefs,
					json.getBoolean("OnlineTicketActivation"));
		}
		if (json.has("TicketInstanceValidityTime")) {
			SdkSettings.setTicketInstanceValidityTime(prefs,
					json.getInt("TicketInstanceValidityTime"));
		}
	}

	/**
	 * Stores the {@code TicketSelectionAddress} field. Returns {@code true}
	 * iff the field was present and non-null.
	 */
	private boolean handleTicketSelectionAddress(JSONObject json, Context context)
			throws JSONException {
		if (!json.isNull("TicketSelectionAddress")) {
			PurchaseDataStore.storePurchaseUrl(context,
					json.getString("TicketSelectionAddress"));
			return true;
		}
		return false;
	}

	/**
	 * Enables the server time correction and sets the server time when the
	 * response says adjustment is required; otherwise the correction is
	 * disabled.
	 *
	 * @throws SDKNotInitializedException propagated from
	 *                                    {@code TimeCorrectionControl}
	 * @throws JSONException              propagated from JSON access
	 */
	private void applyServerTimeCorrection(JSONObject json, Context context)
			throws SDKNotInitializedException, JSONException {
		// A missing or false flag turns correction off. Correction is switched on before
		// SystemTimeUtc is read, so a missing or unparsable time leaves it on and the parse
		// returns 2.
		if (json.has("TimeAdjustmentRequired")
				&& json.getBoolean("TimeAdjustmentRequired")) {
			TimeCorrectionControl.enableCorrection(SdkPreferences
					.getInstance(context));
			ServerTimeCorrector.setServerTime(JsonDateUtils
					.parseJsonDate(json.getString("SystemTimeUtc")));
		} else {
			TimeCorrectionControl.disableCorrection(SdkPreferences
					.getInstance(context));
		}
	}

	/**
	 * Returns 0 with the holder wrapped in a BaseResponse under "response", or 2 with a
	 * ParserException under "exception".
	 */
	@Override
	public int parse(Context context, JSONObject response, Bundle extras) {
		VmtLog.info("version parser "+ response.toString());

		try {
			BaseResponse parsedResponse = new BaseResponse();
			ConfigurationVersionHolder versionHolder = new ConfigurationVersionHolder();

			// The purchase URL is stored before the numeric fields are read, so it is kept even
			// when a later getInt fails. When a URL is present, online activation is turned off.
			boolean thereIsUrl = handleTicketSelectionAddress(response, context);
			if (thereIsUrl) {
				versionHolder.setOnlineActivation(false);
			} else {
				versionHolder.setOnlineActivation(true);
			}

			// Both helpers write preferences at once, and a failure further down does not undo
			// them.
			applyServerTimeCorrection(response, context);
			applyTicketSettings(response, context);

			versionHolder.setTopologyVersionId(response
					.getInt("TopologyVersionId"));
			versionHolder.setRsaKeyId(response.getInt("RsaKeyId"));
			versionHolder.setFlashPassAnimationId(response
					.getInt("FlashPassAnimationId"));

			parsedResponse.setBody(versionHolder);

			extras.putSerializable("response", parsedResponse);
		} catch (Exception ex) {
			extras.putSerializable("exception", new ParserException(ex
					.getMessage()));
			return 2;
		}
		return 0;
	}

}
