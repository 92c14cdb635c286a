/*
 * Describes a failed call: a status, an error code, a separate statusCode, an error message and an
 * optional action telling the app how to react. The getDummyErrorObject factories build local
 * errors with status false and code -1; the default message is statusCode followed by "/-1".
 * ActionObject maps its run_as string to RunAs and exposes the labels of the question buttons.
 */
package cl.dorvalix.android.izit.object;

import cl.dorvalix.android.izit.myenum.RunAs;

public class IzitError {
	private 	ErrorObject error;
	private 	boolean status;
	private 	int code;
	private ActionObject action;
    private int statusCode;

	public static IzitError getDummyErrorObject(String dummyErrorMsg){
		return new IzitError(false, -1, -1, dummyErrorMsg);
	}

	public static IzitError getDummyErrorObject(){
		return new IzitError(false, -1, -1, "-1/-1");
	}

    /**
     * Puts the status code into the message; for example, 404 gives "404/-1".
     */
    public static IzitError getDummyErrorObject(int statusCode){
        return new IzitError(false, statusCode, -1, statusCode+"/-1");
    }

	public IzitError(boolean status, int statusCode, int code, String errorMessage){
		this.status = status;
		this.code = code;
		this.error = new ErrorObject(errorMessage);
        this.statusCode = statusCode;
	}

    public void setStatusCode(int statusCode){
        this.statusCode = statusCode;
    }

	public ErrorObject getError(){
		return this.error;
	}
	
	public ActionObject getAction(){
		return this.action;
	}

	public String getMsg(){
		// Returns an empty string when there is no error object. Errors built through the
		// constructor always have one.
		if(error == null) return "";
		return this.error.getMsg();
	}
	
	public boolean isStatus(){
		return this.status;
	}
	
	public int getCode(){
		return this.code;
	}

	public String getErrorMessage(){
		return getMsg();
	}

	 
	public class ErrorObject{
		private 	String msg;
		private 	boolean display;
		private 	String field;

		public ErrorObject(String errorMessage){
			this.msg = errorMessage;
		}
		
		public String getMsg() {
			return msg;
		}
		
		public boolean isDisplay() {
			return display;
		}
		
		public String getField() {
			return field;
		}
	}
	
	public class ActionObject{
		private 	String run_as;
		private 	String text;
		private 	int is_external;
		private 	String params;
		private 	QuestionObject question;
		
		/**
		 * Compares run_as against each RunAs type, ignoring case. A null or unknown value gives
		 * RunAs.NULL.
		 */
		public RunAs getRun_as() {
			for(RunAs aRunAs : RunAs.values()){
				if(aRunAs.getType().equalsIgnoreCase(run_as)) return aRunAs;
			}
			return RunAs.NULL;
		}
		public String getText() {
			return text;
		}
		public int getIsExternal() {
			return is_external;
		}
		public String getParams() {
			return params;
		}
		
		/**
		 * Returns an empty string when there is no question or no buttons. The label itself may
		 * still be null.
		 */
		public String getQuestionBtnOk(){
			if(question==null || question.buttons == null) return "";
			return question.buttons.ok;
		}
		public String getQuestionBtnNok(){
			if(question==null || question.buttons == null) return "";
			return question.buttons.cancel;
		}
	}
	
	public class QuestionObject{
		public 	ButtonObject buttons;
		private 	OkCancelActionObject ok;
		private 	OkCancelActionObject cancel;
	}
	
	public class ButtonObject{
		public 	String ok;
		public 	String cancel;
	}
	
	public class OkCancelActionObject{
		private 	ActionObject action;
	}


}
