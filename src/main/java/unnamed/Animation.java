/*
 * Each cached animation knows only its frame count: 6 for actor sprites with ids from 10000,
 * otherwise 5.
 */
package unnamed;

/**
 * A placeholder animation: there is no art, only the id and the number of frames that each of its
 * actions shows.
 */
public class Animation {
	public int id;
	public int frames;

	public Animation(int id) {
		this.id = id;
		this.frames = id >= 10000 ? 6 : 5;
	}
}
