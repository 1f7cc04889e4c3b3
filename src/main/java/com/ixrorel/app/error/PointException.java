/*
 * Checked exception that carries an optional message and holds no other state.
 */
package com.ixrorel.app.error;

public class PointException extends Exception{
    public PointException(){
        super();
    }

    public PointException(String message){
        super(message);
    }
}
