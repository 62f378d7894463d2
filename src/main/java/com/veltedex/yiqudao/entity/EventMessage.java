/*
 * Carries two ints, a connection state and a connection change reason, set together by the
 * constructor and adjustable later through setters.
 */
package com.veltedex.yiqudao.entity;

public class EventMessage {
   private int connectionState;
   private int connectionChangeReason;

    /**
     * Both parameters are int, so passing them in swapped order still compiles; state comes first,
     * reason second.
     */
    public EventMessage(int connectionState, int connectionChangeReason) {
        this.connectionState = connectionState;
        this.connectionChangeReason = connectionChangeReason;
    }

    public int getConnectionChangeReason() {
        return connectionChangeReason;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionChangeReason(int connectionChangeReason) {
        this.connectionChangeReason = connectionChangeReason;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

}
