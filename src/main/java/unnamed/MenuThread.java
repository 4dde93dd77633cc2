/*
 * Runs the in-game menu on its own thread. The constructor loads menu definitions from the
 * /menu.txt resource, sets up the camera and starts a loop that polls input every 100 ms. Each
 * poll toggles visibility on a fresh press of game key C, forces the menu visible once the world
 * stops running, and passes keys to the current menu. render, called from outside, draws a
 * backdrop sprite and that menu through the host's Graphics3D. A change to selectedMenu is picked
 * up on the next poll, which resets the newly shown menu.
 */
package unnamed;

import fallen.FallenMidlet;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public class MenuThread extends Thread {
   private final float fovY;
   private final float nearPlane;
   private float viewWidth;
   private float viewHeight;
   public Camera camera;
   private int viewportWidth;
   private int viewportHeight;
   private Transform cameraTransform;
   private Vector menus;
   public boolean visible;
   /**
    * Volatile so the polling thread sees the write from shutdown.
    */
   private volatile boolean stopped;
   private int lastInput;
   private int currentMenu;
   public int selectedMenu;
   public float angle;
   private GameScreen host;
   /**
    * Shared scratch for readToken and readLine; each call overwrites it.
    */
   private static byte[] buffer = new byte[256];
   public static Class cachedClass;

   public MenuThread(GameScreen host) {
      this.fovY = 90.0F;
      this.nearPlane = 4.0F;
      this.camera = new Camera();
      this.cameraTransform = new Transform();
      this.menus = new Vector();
      this.host = host;
      HudPanel.loadMeshes();
      this.loadMenus();
      this.currentMenu = 0;
      this.stopped = false;
      this.visible = true;
      this.lastInput = 0;
      this.angle = 0.0F;
      // Computing the view size before start means render has it from the first frame.
      this.updateCamera();
      this.start();
   }

   public void shutdown() {
      // The loop checks stopped once per cycle, so join can wait up to one sleep plus one update.
      this.stopped = true;

      try {
         this.join();
      } catch (Exception e) {
         ;
      }

   }

   public static String readToken(DataInputStream stream) {
      byte offset = 0;

      int length;
      try {
         length = 0;

         while(true) {
            // A NUL, space or newline ends the token and is left out. A carriage return is
            // overwritten by the next byte instead of being counted. A token of 256 or more bytes,
            // or the end of the stream, throws and yields null.
            buffer[length] = stream.readByte();
            if (buffer[length] == 0 || buffer[length] == 32 || buffer[length] == 10) {
               break;
            }

            if (buffer[length] != 13) {
               ++length;
            }
         }
      } catch (Exception e) {
         return null;
      }

      return new String(buffer, offset, length);
   }

   public static String readLine(DataInputStream stream) {
      byte offset = 0;

      int length;
      try {
         length = 0;

         while(true) {
            buffer[length] = stream.readByte();
            // Same as readToken except that spaces stay in the line.
            if (buffer[length] == 0 || buffer[length] == 10) {
               break;
            }

            if (buffer[length] != 13) {
               ++length;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }

      return new String(buffer, offset, length);
   }

   private ItemSelector readMenu(DataInputStream stream) {
      ItemSelector menu = new ItemSelector();

      String token;
      try {
         while(true) {
            token = readToken(stream);
            // Each keyword is followed by that item's own data, read by its loader. Unknown
            // keywords are skipped, and END closes the menu.
            if (token.equals("TEXT")) {
               menu.items.addElement(TextPanel.load(stream, this));
            } else if (token.equals("LINK")) {
               menu.items.addElement(IconLabel.readFrom(stream, this));
            } else if (token.equals("CYCLE")) {
               menu.items.addElement(OptionItem.load(stream, this));
            } else if (token.equals("FUNCTION")) {
               menu.items.addElement(MenuItem.readItem(stream, this));
            } else if (token.equals("VALUE")) {
               menu.items.addElement(DigitSetting.load(stream, this));
            } else if (token.equals("SYSSTRING")) {
               menu.items.addElement(TextLabel.load(stream, this));
            } else if (token.equals("ICON")) {
               menu.items.addElement(ButtonWidget.load(stream, this));
            } else if (token.equals("MODEL")) {
               menu.items.addElement(ModelWidget.load(stream, this));
            } else if (token.equals("STRING")) {
               menu.items.addElement(NameEditor.load(stream, this));
            } else {
               if (token.equals("KEYBIND")) {
                  menu.items.addElement(KeyBinding.load(stream, this));
                  continue;
               }

               if (token.equals("END")) {
                  break;
               }
            }
         }
      } catch (Exception e) {
         // Any exception, including the null token at the end of the stream, discards the whole
         // menu.
         return null;
      }

      menu.reset();
      return menu;
   }

   private void loadMenus() {
      Class resourceClass = cachedClass == null? (cachedClass = MenuThread.class) : cachedClass;

      String token;
      try {
         InputStream resource = resourceClass.getResourceAsStream("/menu.txt");
         DataInputStream stream = new DataInputStream(resource);

         int index;
         // The file is a sequence of MENU <index> headers, each followed by its items. Indices may
         // be sparse, which grows the vector and leaves null gaps. A bad index or menu stops
         // loading but keeps the menus read so far.
         while((token = readToken(stream)) != null) {
            if (token.equals("MENU")) {
               token = readToken(stream);
               if (token == null) {
                  break;
               }

               try {
                  index = Integer.valueOf(token);
               } catch (Exception e) {
                  break;
               }

               ItemSelector menu = this.readMenu(stream);
               if (menu == null) {
                  break;
               }

               if (index >= this.menus.size()) {
                  this.menus.setSize(index + 1);
               }

               this.menus.setElementAt(menu, index);
            }
         }

         stream.close();
      } catch (Exception e) {
         ;
      }

   }

   private void updateCamera() {
      this.host.graphics3D.setCamera(this.camera, null);
      // The projection is rebuilt only when the host size changes. With a 90 degree field of view,
      // tan(pi/4) is 1, so viewHeight is twice nearPlane, which is 8. A 240 by 320 screen gives
      // aspect 0.75 and viewWidth 6.
      if (this.viewportWidth != this.host.getWidth() || this.viewportHeight != this.host.getHeight()) {
         this.host.refreshGraphics();
         this.viewportWidth = this.host.getWidth();
         this.viewportHeight = this.host.getHeight();
         float aspect = (float)this.viewportWidth / (float)this.viewportHeight;
         this.camera.setPerspective(this.fovY, aspect, this.nearPlane, 4000.0F);
         this.viewHeight = 2.0F * (float)Math.tan(0.7853981852531433D) * this.nearPlane;
         this.viewWidth = this.viewHeight * aspect;
      }
   }

   public void render() {
      if (this.visible) {
         this.updateCamera();
         this.cameraTransform.setIdentity();
         // Places menu geometry 4.4 units in front of the camera, scaled by the view size computed
         // at the near plane, with y negated.
         this.cameraTransform.postTranslate(0.0F, 0.0F, -4.4F);
         this.cameraTransform.postScale(this.viewWidth, -this.viewHeight, 1.0F);
         SpriteRenderer.renderSprite(111, -0.6F, -0.6F, this.host.graphics3D, this.cameraTransform, 0, 0.0F);
         ((ItemSelector)this.menus.elementAt(this.currentMenu)).render(this.host.graphics3D, this.cameraTransform);
      }
   }

   public void run() {
      while(!this.stopped) {
         // Exceptions inside a cycle are swallowed, so the loop keeps polling until stopped.
         try {
            int currentKeys = this.host.getKeyState(true);
            // angle advances 10 degrees per poll and wraps once it passes 360.
            this.angle += 10.0F;
            if (this.angle > 360.0F) {
               this.angle -= 360.0F;
            }

            // Only the press edge counts, because lastInput holds the previous poll's keys;
            // holding C toggles once.
            if ((this.lastInput & GameCanvas.GAME_C_PRESSED) == 0 && (currentKeys & GameCanvas.GAME_C_PRESSED) != 0) {
               this.visible = !this.visible;
            }

            if (FallenMidlet.world != null && !FallenMidlet.world.running) {
               this.visible = true;
            }

            this.lastInput = currentKeys;
            if (this.currentMenu != this.selectedMenu) {
               this.currentMenu = this.selectedMenu;
               ((ItemSelector)this.menus.elementAt(this.currentMenu)).reset();
            }

            if (this.visible) {
               ((ItemSelector)this.menus.elementAt(this.currentMenu)).update(currentKeys, 100);
            }

            Thread.sleep(100L);
         } catch (Exception e) {
            ;
         }
      }

   }

   /**
    * The checked ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError.
    */
   public static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
