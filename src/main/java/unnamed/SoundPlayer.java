/*
 * Plays short positional sound effects on a background thread. The constructor loads each WAV into
 * two prefetched players. Callers enqueue sound indices with positions, and every 200 ms run()
 * plays the queue and clears it. Volume falls off with distance from the listener position set by
 * setListenerPosition().
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer extends Thread {
    private static boolean stopped = false;
    
    /**
     * Entries come in pairs: a resource path, then its MIME type. With nine pairs,
     * soundFiles.length >> 1 gives nine sounds.
     */
    static public String[] soundFiles = { "/death1.wav", "audio/x-wav",
 										"/grunt_w_1.wav", "audio/x-wav",
 										"/grunt_w_2.wav", "audio/x-wav",
 										"/hw_w_1.wav", "audio/x-wav",
 										"/hw_w_2.wav", "audio/x-wav",
 										"/spy_w_1.wav", "audio/x-wav",
 										"/metalhit.wav", "audio/x-wav",
 										"/explosion.wav", "audio/x-wav",
 										"/shield_absorb_1.wav", "audio/x-wav"
 		};
 		
    /**
     * Indexed by [sound][copy]. Keeping two players per sound lets the same effect overlap itself
     * once.
     */
    private Player [][] players;
    private VolumeControl[][] volumeControls;    
    private Vector3[][] soundPositions;
    private int[][] playCounts;
    private Object lock;

    private Vector3 listenerPos;


    private int queuedCount = 0;
 	private QueuedSound[] queue = new QueuedSound[4];
 	
    private static Vector3 scratchVecC = new Vector3();
    private static Vector3 scratchVecB = new Vector3();

    static public Class callerClass;
    public static Class classForName(String classname) {
	    try {
	      Class retval = Class.forName(classname);
	      return retval;
	    } catch (java.lang.ClassNotFoundException e) {
	      throw new java.lang.NoClassDefFoundError(e.getMessage());
	    }
    }	
    public SoundPlayer() {
    	for (int i = 0; i < 4; i++)
    		queue[i] = new QueuedSound();
        // Resources are loaded relative to callerClass, and SoundPlayer.class is used and stored
        // when no class was set.
        Class resourceClass = callerClass == null ? (callerClass = SoundPlayer.class) : callerClass;
        
    	players = new Player[soundFiles.length >> 1][2];
    	volumeControls = new VolumeControl[soundFiles.length >> 1][2];
    	soundPositions = new Vector3[soundFiles.length >> 1][2];
    	playCounts = new int[soundFiles.length >> 1][2];
    	
    	for (int i = 0; i < players.length; i++)
    		for (int j = 0; j < 2; j++)
    			soundPositions[i][j] = new Vector3();

            for (int i = 0; i < soundFiles.length / 2; i++) {
                try {
                InputStream is = resourceClass.getResourceAsStream(soundFiles[i * 2]);
                if (is != null) {     
                    DataInputStream dis = new DataInputStream(is);
                    byte[] data = ModelCache.readRest(dis);
                    dis.close();
                    
                    // Both players are built from the same byte array. Realizing and prefetching
                    // them here keeps start() fast later. A missing resource or an exception
                    // leaves that sound's players null, and that sound is then skipped.
                    for (int j = 0; j < 2; j++) {
	                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
	                    players[i][j] = Manager.createPlayer(bais, soundFiles[i * 2 + 1]);
	                    players[i][j].setLoopCount(1);
	                    players[i][j].realize(); 
	                    players[i][j].prefetch();
	                     
	                    volumeControls[i][j] = (VolumeControl) ((Controllable) players[i][j]).getControl("VolumeControl");
                    }
                    data = null;dis = null;is = null;
                    System.gc();
                }
                } catch (Exception e) {}
            }     
        

		start();
        
		lock = new Object();
		listenerPos = new Vector3(); 
    }
    
    /**
     * Sets the shared stop flag and waits for run() to finish, which can take up to one 200 ms
     * sleep.
     */
    public void requestStop() {
        stopped = true;
        try { join(); } catch (Exception e) {}
    }
    
    public void setListenerPosition(Vector3 position) {
        listenerPos.copy(position);
    }
    
    /**
     * A sound already in the queue is not added again, so several requests within one tick play it
     * once.
     */
    public void enqueue(int sound, Vector3 position) {
        for (int i = 0; i < queuedCount; i++)
            if (queue[i].index == sound)
                return;
        
        // The queue holds four entries, and any request beyond that in the same tick is dropped.
        if (queuedCount < 4) {
            queue[queuedCount].index = sound;
            queue[queuedCount].position.copy(position);
            queuedCount++;
        }
    }
    
    public void run() {
        Object buffer = null;
        setPriority(Thread.MAX_PRIORITY);
        
        // Each pass plays every queued sound, empties the queue, and sleeps 200 ms, so a sound can
        // wait up to that long before it plays.
        while (!stopped) {
            for (int i = 0; i < queuedCount; i++)
                playQueued(queue[i]);
            
            queuedCount = 0;
            
            try {
                Thread.sleep(200);
            } catch (Exception e) {}
        }        
		System.gc();
    }
    
	
   private void playQueued(QueuedSound entry) {
        int index = entry.index;
        Vector3 position = entry.position;
                
        // A sound setting of 0 mutes all playback, but the queue is still cleared.
        if (GameConfig.sound == 0)
            return;
            
            if (index < 0 || index >= soundFiles.length)
                return;
            
            // Play on the first ready player, volume fading with distance to the listener.
            for (int j = 0; j < 2; j++) {
                // A player that is playing is in the STARTED state, not PREFETCHED, so the second
                // copy is used while the first one is busy.
                if (players[index][j] != null && players[index][j].getState() == Player.PREFETCHED) {
                    try {
                        scratchVecC.copy(position);
                        scratchVecC.subtract(listenerPos);
                        float length = scratchVecC.length();
                        if (!(length > 1000)) {
                            // Volume falls linearly with distance. At distance 200, (1000 - 200)
                            // >> 4 gives 50, and at distance 0 it gives 62. Sounds farther than
                            // 1000 are not played, and the loop stops at the first prefetched
                            // player either way.
                            int volume = (1000 - (int)length) >> 4;
                            if (volumeControls[index][j] != null)
                                volumeControls[index][j].setLevel(volume);    
                            soundPositions[index][j].copy(position); 
                            players[index][j].start();
                            break;  
                        }    
                        break;
                    }catch (Exception e) {
                       break;   
                    }                                                
                }
            }                
        }  

}
