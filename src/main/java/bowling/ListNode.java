package bowling;

/**
 * Singly linked list node that holds a screen, an int index and the next node.
 */
class ListNode {
	public int index;
	public Screen screen;
	public ListNode next;
	
	public ListNode(int i, Screen s, ListNode n) {
		index = i;
		screen = s;
		next = n;
	}
}
