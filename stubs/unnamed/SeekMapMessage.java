// Stand-in for the message object SeekMapHandler accepts: type only (dead path).
package unnamed;

public class SeekMapMessage {
}
