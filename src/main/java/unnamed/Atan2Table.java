/*
 * Loads 8192 arctangent samples from the /atan.tbl classpath resource into a shared static table,
 * then answers atan2 by folding each quadrant onto a ratio in [0, 1] that indexes it. loadTable
 * must run before atan2 or atanRatio, since both read the table unchecked. acos uses no table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public class Atan2Table
{
  public static float[] table;
  public static Class ownerClass;

  private Atan2Table() { }

  // Polynomial approximation of acos, input clamped to [0, 1]
  public static float acos(float x)
  {
    if (x < 0.0F) {
      x = 0.0F;
    }
    if (x > 1.0F) {
      x = 1.0F;
    }
    float sqrt = (float)Math.sqrt(1.0F - x);
    return sqrt * (((-0.018737793F * x + 0.07424927F) * x - 0.21211243F) * x + 1.5707245F);
  }

  // Reads 8192 arctangent values; the extra last slot repeats the final value
  public static void loadTable()
  {
    try
    {
      if (ownerClass == null) {
        ownerClass = Atan2Table.class;
      }

      InputStream in = ownerClass.getResourceAsStream("/atan.tbl");
      DataInputStream data = new DataInputStream(in);
      table = new float[8193];

      int i = 0;
      while (i < 8192) {
        table[i] = data.readFloat();
        i++;
      }

      // A ratio of exactly 1 indexes 8192, e.g. atanRatio(2, 2) reads table[8192], so this extra
      // slot keeps that read in bounds.
      table[i] = table[(i - 1)];
      data.close();
    }
    catch (Exception exception)
    {
    }
  }

  public static float atanRatio(float a, float b)
  {
    if (a < b) {
      // Here b/a exceeds 1, so the entry gives atan(a/b) and pi/2 minus it yields atan(b/a).
      return 1.5707964F - table[(int)(a * 8192.0F / b)];
    }

    return table[(int)(b * 8192.0F / a)];
  }

  public static float atan2(float x, float y)
  {
    if (x == 0.0F && y == 0.0F) {
      return 0.0F;
    }

    if (y >= 0.0F) {
      if (x >= 0.0F) {
        return atanRatio(x, y);
      }
      return 3.1415927F - atanRatio(-x, y);
    }

    if (x < 0.0F) {
      return atanRatio(-x, -y) - 3.1415927F;
    }

    return -atanRatio(x, -y);
  }

  public static Class classForName(String name)
  {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
