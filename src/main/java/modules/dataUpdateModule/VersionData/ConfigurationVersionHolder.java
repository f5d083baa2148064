/*
 * The body of the configuration answer as DataUpdateTask reads it: after the configuration step it
 * casts the response body to this type, then reads the key and animation ids to request the
 * matching private key and FlashPass animations.
 */
package modules.dataUpdateModule.VersionData;

import core.communication.ResponseBody;

/**
 * The versions the configuration answer names, and whether activation is online.
 */
public class ConfigurationVersionHolder implements ResponseBody {

    private boolean onlineActivation;
    private int topologyVersionId;
    /**
     * Sent as KeyId in the private key request.
     */
    private int rsaKeyId;
    /**
     * Sent as FlashPassAnimationId in the animations request.
     */
    private int flashPassAnimationId;

    public boolean isOnlineActivation() {
        return onlineActivation;
    }

    public void setOnlineActivation(boolean onlineActivation) {
        this.onlineActivation = onlineActivation;
    }

    public int getTopologyVersionId() {
        return topologyVersionId;
    }

    public void setTopologyVersionId(int topologyVersionId) {
        this.topologyVersionId = topologyVersionId;
    }

    public int getRsaKeyId() {
        return rsaKeyId;
    }

    public void setRsaKeyId(int rsaKeyId) {
        this.rsaKeyId = rsaKeyId;
    }

    public int getFlashPassAnimationId() {
        return flashPassAnimationId;
    }

    public void setFlashPassAnimationId(int flashPassAnimationId) {
        this.flashPassAnimationId = flashPassAnimationId;
    }
}
