/*
 * Options for ID processing: an enabled flag, and an authentication sensitivity that defaults to
 * Normal.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantcommon.type.CardSide;

public class IdOptions {
	public boolean enabled;
    public AuthenticationSensitivity sensitivity;
    public IdOptions(){
    	CardSide cardSide = CardSide.Front;
        sensitivity= AuthenticationSensitivity.Normal;
    }
    /**
     * The numeric label is set explicitly per constant (Normal 0, High 1, Low 2) rather than taken
     * from ordinal().
     */
    public enum AuthenticationSensitivity { Normal(0), High(1), Low(2);
    	public final int label;
    	private AuthenticationSensitivity(int id){
    		this.label = id;
    	}
    }
}
