/*
 * Holds the game settings as static fields. Key codes and the player count are set once when the
 * class loads, while resetDefaults restores the map, name, class, server and sound settings.
 */
package unnamed;

public class GameConfig
{
	public static int playerCount;
	public static int botSkill;
	public static int mapIndex;
	public static int sound;

	public static String playerName;

	public static int playerClass;

	public static boolean singlePlayer;

	public static String serverAddress;

	public static int serverIp;

	public static int keyStrafeCode;

	public static int keyMenuCode;

	public static int keyAltCode;

	public static int keyFireCode;

	public static int keyUpCode;

	public static int keyDownCode;

	public static int keyRightCode;

	public static int keyLeftCode;

	public static int serverPort;

	public static int botClass;

	static
	{
		playerCount = 2;

		keyUpCode = -1;
		keyDownCode = -2;
		keyLeftCode = -3;
		keyRightCode = -4;
		keyFireCode = -6;
		keyAltCode = -7;
		keyStrafeCode = -5;
		keyMenuCode = -50;
	}

	/**
	 * Leaves key codes, playerCount, botSkill, botClass and serverAddress untouched. The port
	 * becomes 25000.
	 */
	public static void resetDefaults()
	{
		mapIndex = 0;
		playerName = "player  ";
		playerClass = 0;

		serverIp = -1062730964;

		serverPort = 25 * 1000;

		singlePlayer = true;
		sound = 0;
	}

	private GameConfig()
	{
	}
}
