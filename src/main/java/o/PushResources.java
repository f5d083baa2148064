/*
 * Gives the SDK's two notification permission string resource ids under a nested string class, for
 * a dialog title and a settings message.
 */
package o;

import mticketing.vixtechnology.com.vixmticketingsdk.R;

/**
 * The push service's string ids.
 */
public final class PushResources
{

    public static final class string
    {

        public static final int notification_permission_name_for_title = R.string.notification_permission_name_for_title;
        public static final int notification_permission_settings_message = R.string.notification_permission_settings_message;
    }
}
