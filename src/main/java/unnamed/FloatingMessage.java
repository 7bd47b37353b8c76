/*
 * Pop-up number label shown over a board tile and driven by a four-phase state machine that accept
 * advances with elapsed time. showDamage sets the text, reports the amount through
 * GameBoard.addGoalFor, places the label on the tile and starts phase 1. Phase 1 grows a centred
 * clip over 210 ticks, phase 2 moves the label vertically by the Accumulator's output for a
 * randomised time, phase 3 shrinks the clip over 210 ticks, and phase 0 hides the label and
 * ignores time. setPhase is where the timer, clip and speed are set up for each phase.
 */
package unnamed;

import screens.GameMIDlet;

final class FloatingMessage extends TextLabel implements IntListener {
   private static final short startOffset;
   private static final short endOffset;
   private static final short phaseOneTicks;
   private static final short phaseTwoTicks;
   private final Accumulator particles = new Accumulator();
   private byte phase;
   private short timer;
   private final GameBoard owner;

   static {
      // On a 320-pixel-high screen startOffset is -20 and endOffset is 40; setPhase(1) subtracts
      // MathUtil.random(endOffset) from startOffset to get the vertical speed.
      startOffset = (short)(-(GameScreen.screenHeight >> 4));
      endOffset = (short)(GameScreen.screenHeight >> 3);
      phaseOneTicks = (short)(GameMIDlet.isLowMemory()?500:1000);
      phaseTwoTicks = (short)(GameMIDlet.isLowMemory()?1000:1700);
   }

   public FloatingMessage(GameBoard owner) {
      super(GameMIDlet.getFont(4), null);
      this.owner = owner;
      this.setClip(new Rect());
      this.setPhase((byte)0);
   }

   public final void accept(int elapsed) {
      switch(this.phase) {
      case 1:
         this.timer = (short)(this.timer + elapsed);
         if(this.timer >= 210) {
            this.setPhase((byte)2);
         } else {
            // The clip scales linearly with the timer and is centred on the label. With a
            // 60-pixel-wide label and a timer of 105, the clip is 30 wide, starting 15 pixels left
            // of the label's absolute x.
            int width = this.getSizeX() * this.timer / 210;
            int height = this.getSizeY() * this.timer / 210;
            this.clip.setBounds(this.getAbsoluteX() - (width >> 1), this.getAbsoluteY() - (height >> 1), width, height);
         }
         break;
      case 2:
         // Counts down from the phaseOneTicks + random(phaseTwoTicks) set in setPhase(2).
         this.timer = (short)(this.timer - elapsed);
         if(this.timer <= 0) {
            this.setPhase((byte)3);
         } else {
            this.move(0, this.particles.advance(elapsed));
         }
         break;
      case 3:
         this.timer = (short)(this.timer - elapsed);
         if(this.timer <= 0) {
            this.setPhase((byte)0);
         } else {
            // Mirrors phase 1: the timer starts at 210, so the clip starts at full size and
            // shrinks to nothing.
            int width = this.getSizeX() * this.timer / 210;
            int height = this.getSizeY() * this.timer / 210;
            this.clip.setBounds(this.getAbsoluteX() - (width >> 1), this.getAbsoluteY() - (height >> 1), width, height);
         }
         break;
      case 0:
      default:
      }
   }

   public final void showDamage(Point tile, int amount) {
      this.setText(String.valueOf(amount));
      this.align(3);
      GameBoard.addGoalFor(this.owner, amount);
      // The target point is the board's position plus the tile's absolute position.
      this.setRelativePosition(GameBoard.boardOf(this.owner).getPosition().plus(GameBoard.tileAtFor(this.owner, tile).getAbsolutePosition()));
      this.setPhase((byte)1);
   }

   private final void setPhase(byte newPhase) {
      switch(newPhase) {
      case 0:
         this.setVisible(false);
         break;
      case 1:
         this.setVisible(true);
         this.particles.setSpeed(startOffset - MathUtil.random(endOffset));
         this.timer = 0;
         // Starts with an empty clip so nothing shows until the first accept call widens it.
         this.clip.setBounds(0, 0, 0, 0);
         break;
      case 2:
         this.timer = (short)(phaseOneTicks + MathUtil.random(phaseTwoTicks));
         // A full-screen clip keeps the moving label from being cut off while it drifts.
         this.clip.setBounds(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
         break;
      case 3:
         this.timer = 210;
      }

      this.phase = newPhase;
   }

   static byte getPhaseStatic(FloatingMessage message) {
      return message.phase;
   }
}
