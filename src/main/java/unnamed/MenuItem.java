/*
 * Menu entry that shows either a text label or a tinted icon and, when activated, runs a named
 * command that starts a local game or server, joins a remote server, disconnects or exits.
 * readItem builds one from the menu stream: position, command name, then a type token that decides
 * whether the rest of the line is an icon name or display text. Both prevDigit and toggleEditing
 * trigger the command, while the other digit controls do nothing.
 */
package unnamed;

import fallen.FallenMidlet;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class MenuItem extends Widget {
        /**
         * Compared against fixed names in executeCommand; a name matching none of them makes
         * activation do nothing.
         */
        private String commandName;
        private String commandData;
        /**
         * -1 means no icon; it is set only when the type token is ICON.
         */
        private int iconId=-1;
        
        public MenuItem(MenuThread menuThread) {
                super(menuThread);
                commandData=null;
        }

        public void render(Graphics3D g, Transform u) {
                // Editable items use a reddish tint and the rest white, both with full alpha; text
                // and icon share the colour.
                int color=(!editable?0xFFFFFFFF:0xFFFF8080);
                if(commandData!=null) GlyphText.renderText(commandData,super.posX,super.posY,g,u,color,false);
                if(iconId!=-1) MeshItem.renderMeshTinted(iconId,super.posX,super.posY,g,u,color);
        }

        public boolean isSelectable() {
                return true;
        }
        
        public void prevDigit() { executeCommand(); }
        
        public void nextDigit() { }
        
        public void increaseDigit() { }
        
        public void decreaseDigit() { }
        
        public void toggleEditing() { executeCommand(); }
        
        public static Widget readItem(DataInputStream in, MenuThread menuThread) {
                MenuItem item=new MenuItem(menuThread);
                item.readPosition(in);
                item.commandName=MenuThread.readToken(in);
                String tokenType=MenuThread.readToken(in);
                // Any token other than ICON makes the rest of the line the display text, so an
                // item has either text or an icon.
                if(tokenType.equals("ICON")) item.iconId=(ButtonWidget.buttonIdOf(MenuThread.readLine(in)));
                else item.commandData=(MenuThread.readLine(in));
                return item;
        }        

        private void executeCommand() {
                if(commandName.equals("STARTSINGLEGAME")) {
                        GameConfig.singlePlayer=true;
                        GameConfig.serverAddress=null;
                        // Order matters: the old server is told to stop and dropped, a fresh one
                        // is started, and only then is the old client disconnected and a new one
                        // created.
                        if(FallenMidlet.server!=null) FallenMidlet.server.requestStop();
                        FallenMidlet.serverStatus="";
                        FallenMidlet.server=null;
                        FallenMidlet.server=new GameThread();
                        FallenMidlet.server.start();
                        if(FallenMidlet.world.client!=null) { FallenMidlet.world.client.disconnect(); FallenMidlet.world.client=null; }
                        FallenMidlet.world.client=new NetClient(FallenMidlet.world);
                        FallenMidlet.clientStatus="spawning\nserver";
                        // Switches to menu 8, the same target used by the STARTSERVER and
                        // JOINSERVER branches.
                        ctx.selectedMenu=8;
                } else if(commandName.equals("STARTSERVER")) {
                        // Same sequence as STARTSINGLEGAME except that singlePlayer is false.
                        GameConfig.singlePlayer=false;
                        GameConfig.serverAddress=null;
                        if(FallenMidlet.server!=null) FallenMidlet.server.requestStop();
                        FallenMidlet.serverStatus="";
                        FallenMidlet.server=null;
                        FallenMidlet.server=new GameThread();
                        FallenMidlet.server.start();
                        if(FallenMidlet.world.client!=null) { FallenMidlet.world.client.disconnect(); FallenMidlet.world.client=null; }
                        FallenMidlet.world.client=new NetClient(FallenMidlet.world);
                        FallenMidlet.clientStatus="spawning\nserver";
                        ctx.selectedMenu=8;
                } else if(commandName.equals("JOINSERVER")) {
                        GameConfig.singlePlayer=false;
                        GameConfig.serverAddress=(((GameConfig.serverIp>>24)&0xFF)+"."+((GameConfig.serverIp>>16)&0xFF)+"."+((GameConfig.serverIp>>8)&0xFF)+"."+(GameConfig.serverIp&0xFF))+":"+GameConfig.serverPort;
                        // A running local server is told to stop but, unlike the start commands,
                        // is neither cleared nor replaced.
                        if(FallenMidlet.server!=null) FallenMidlet.server.requestStop();
                        if(FallenMidlet.world.client!=null) { FallenMidlet.world.client.disconnect(); FallenMidlet.world.client=null; }
                        FallenMidlet.world.client=new NetClient(FallenMidlet.world);
                        FallenMidlet.clientStatus="connecting";
                        FallenMidlet.serverStatus="";
                        ctx.selectedMenu=8;
                } else if(commandName.equals("DISCONNECT")) {
                        if(FallenMidlet.world!=null) {
                                FallenMidlet.clientStatus="disconnecting";
                                // Marks the world as failed rather than disconnecting the client
                                // here, then returns to menu 0.
                                FallenMidlet.world.failed=true;
                                ctx.selectedMenu=0;
                                if(FallenMidlet.server!=null) FallenMidlet.server.requestStop();
                        }
                } else if(commandName.equals("EXITGAME")) {
                        FallenMidlet.instance.doExit();
                }
        }
}
