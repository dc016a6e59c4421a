/**
 * Adds nothing of its own; exposes GameConstants under another name.
 */
public interface SharedConstants extends GameConstants {
}
