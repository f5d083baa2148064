package core.communication;

import java.io.Serializable;

/**
 * The parsed body a parser hands on inside a BaseResponse.
 */
public interface ResponseBody extends Serializable {
}
