/*
 * Event that carries a tab number as its only data, set through the constructor.
 */
package cn.renlario.aonicardv.event;

public class PremissionEvent {

    public int tab;

    public PremissionEvent(int tab) {
        this.tab = tab;
    }
}
