package com.gh.print;

/**
 * Singly linked node; next is null at the tail of a queue.
 */
public class PrintPrintQueue {
    Object data;
    PrintPrintQueue next;

    public PrintPrintQueue() {
        this(null, null);
    }

    public PrintPrintQueue(Object data) {
        this(data, null);
    }

    public PrintPrintQueue(Object data, PrintPrintQueue next) {
        this.data = data;
        this.next = next;
    }

}
