/*
 * Holds a parsed server reply: a success flag, an optional body and an error list that is created
 * on the first addError.
 */
package core.communication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseResponse implements Serializable {
	private ResponseBody body;
	private boolean success;
	private List<ResponseError> errors;
	private int[]errorCodes=new int[]{5,1,2,9,10,11,164,116,165};
	
	
	public void setBody(ResponseBody body) {
		this.body = body;
	}
	
	public void addError(ResponseError error){
		if (errors==null)
			errors=new ArrayList<ResponseError>();
		errors.add(error);
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public List<ResponseError> getErrors() {
		return errors;
	}
	
	public ResponseBody getBody() {
		return body;
	}

	
	/**
	 * Returns the first error, in list order, whose code appears anywhere in errorCodes, else the
	 * first error; at least one error must have been added. For example, errors coded 7 then 116
	 * yield the 116 error.
	 */
	public ResponseError getPrimaryError(){		
		for (ResponseError e : getErrors()){
			for (int code:errorCodes)
				if (e.getCode()==code)
					return e;
		}
		return getErrors().get(0);
	}



}
