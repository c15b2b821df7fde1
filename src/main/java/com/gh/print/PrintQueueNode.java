/*
 * Holds one queued value and the link to the next node; the shorter constructors leave missing
 * fields null.
 */
package com.gh.print;

public class PrintQueueNode {
    Object data;
    PrintQueueNode next;

    public PrintQueueNode() {
        this(null, null);
    }

    public PrintQueueNode(Object data) {
        this(data, null);
    }

    public PrintQueueNode(Object data, PrintQueueNode next) {
        this.data = data;
        this.next = next;
    }

}
