package bowling;

/**
 * Singly linked list node that holds a screen, an int id and the next node.
 */
class ListNode {
	public int id;
	public Screen screen;
	public ListNode next;
	
	public ListNode(int i, Screen s, ListNode n) {
		id = i;
		screen = s;
		next = n;
	}
}
