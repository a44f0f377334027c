/*
 * A constituent label carrying its head index, head-child index and left and right span, all
 * starting at -1. Equality and hashing look only at label and head, while ordering compares the
 * full printed form.
 */
package raldevia.headrule;

import java.io.Serializable;

public class HeadNode implements Serializable, Comparable<HeadNode>{
	
	private static final long serialVersionUID = 1L;
	private String label;
	private int head = -1;
	private int headchild = -1;
	private int lspan=-1;
	private int rspan=-1;

	public HeadNode(String l, int h, int hc, int left, int right) {
		this.label = l;
		this.head = h;
		this.headchild=hc;
		this.lspan=left;
		this.rspan=right;
	}
	
	public HeadNode(HeadNode node){
		this.label = new String(node.label);
		this.head = node.head;
		this.headchild=node.headchild;
		this.lspan=node.lspan;
		this.rspan=node.rspan;
	}
	
	/**
	 * Head child and both spans stay -1 with this constructor and the two-argument one.
	 */
	public HeadNode(String l){
		this.label = l;
		this.head = -1;
	}
	
	public HeadNode(String l, int h){
		this.label = l;
		this.head = h;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setHead(int h) {
		this.head = h;
	}
	
	public void setHeadChild(int h) {
		this.headchild = h;
	}
	
	public void setSpan(int l, int r) {
		this.lspan = l;
		this.rspan = r;
	}

	public String getLabel() {
		return label;
	}

	public int getHead() {
		return head;
	}
	
	public int getHeadChild() {
		return this.headchild;
	}
	
	public int getLeftSpan() {
		return lspan;
	}
	
	public int getRightSpan() {
		return rspan;
	}

	public String toString() {
		// For example, label NP, span 0 to 3, head child 1 and head 2 prints as NP[0,3-1-2].
		return label + "[" + lspan + "," + rspan +"-"+headchild+"-"+head + "]";
	}
	
	public String toString2() {
		return label + "[" + lspan + "," + rspan + "]";
	}
	
	public int hashCode(){
		// Mixes only label and head, matching equals, so nodes differing just in span or head
		// child collide into one hash bucket.
		return (label.hashCode()*1000+head);
	}

	public boolean equals(Object node) {
		if (this == node)
			return true;
		if (node instanceof HeadNode) {
			HeadNode n = (HeadNode) node;
			if (n.label.equals(this.label) && n.head==this.head)
				return true;
		}
		return false;
	}

	@Override
	public int compareTo(HeadNode o) {
		// Compares the full string, including spans, so two nodes equal under equals can still
		// order non-zero.
		return this.toString().compareTo(o.toString());
	}

}
