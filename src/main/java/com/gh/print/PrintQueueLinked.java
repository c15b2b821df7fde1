/*
 * Keeps objects in first-in-first-out order as a linked chain: enqueue links a node after rear,
 * dequeue takes data from front.
 */
package com.gh.print;

public class PrintQueueLinked {

		PrintQueueNode rear=null;
		PrintQueueNode front=null;
		

	    public void enqueue(Object obj){
	    	if (rear == null&&front==null) {
				rear=new PrintQueueNode(obj);
				front=rear;
			}else{
				rear.next = new PrintQueueNode(obj);
				rear=rear.next;
			}
	    }
	    
	    public Object dequeue(){
	    	Object data = null;
	    	if (front!=null) {
	    		if (front==rear) {
                    //只剩下最后一个结点，出队后front和rear都置空
	    			data=front.data;
	    			front=null;
	    			rear=null;
				}else{
					//还有多个结点，front后移
					data=front.data;
					front=front.next;
				}
			}
	    	// Null is returned both for an empty queue and for a stored null element.
	    	return data;
	    }
	    
	    public boolean isEmpty(){
	    	return front==null;
	    }

}
