/*
 * Plain serializable holder of one server error: a numeric code, its text and a parameter name,
 * filled through setters and read back through getters, with no checks on any value.
 */
package core.communication;

import java.io.Serializable;

/**
 * One entry of the server's Errors array.
 */
public class ResponseError implements Serializable {

    private int code;
    private String message;
    private String parameterName;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }
}
