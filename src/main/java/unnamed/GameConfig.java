package unnamed;

public class GameConfig
{
	public static int difficulty;
	public static int score;
	public static int gold;
	public static int state;

	public static String playerName;

	public static int playerIndex;

	public static boolean ready;

	public static String serverAddress;

	public static int randomSeed;

	public static int keyActionCode;

	public static int keyMenuCode;

	public static int keyAltCode;

	public static int keyFireCode;

	public static int keyUpCode;

	public static int keyLeftCode;

	public static int keyRightCode;

	public static int keyDownCode;

	public static int timeoutMs;

	public static int retryCount;

	static
	{
		difficulty = 2;

		keyUpCode = -1;
		keyLeftCode = -2;
		keyDownCode = -3;
		keyRightCode = -4;
		keyFireCode = -6;
		keyAltCode = -7;
		keyActionCode = -5;
		keyMenuCode = -50;
	}

	public static void resetDefaults()
	{
		gold = 0;
		playerName = "player  ";
		playerIndex = 0;

		randomSeed = -1062730964;

		timeoutMs = 25 * 1000;

		ready = true;
		state = 0;
	}

	private GameConfig()
	{
	}
}
