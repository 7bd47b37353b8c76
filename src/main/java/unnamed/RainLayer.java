/*
 * Manages a full-screen layer of falling drops, drawn from one static pool of Flyer objects that
 * loadAssets must allocate first. spawn launches new drops at the end of the active range. Each
 * accept tick updates the active drops and compacts the pool when the count changed. Flyer reads
 * speed, spawn range and the drop image through the static accessors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

public final class RainLayer extends Widget implements IntListener
{
   private final int speed;
   private static final int spawnRange = MathUtil.toFixed(GameScreen.screenWidth / 3);
   private static final int drift = -MathUtil.toFixed(GameScreen.screenHeight << 2);
   private final int dropHeight;
   private final int halfHeight;
   private static Flyer[] drops;
   private static byte layerCount;
   private static short maxDrops;
   private static AnimatedSprite dropImage;
   private short activeCount;

   public RainLayer()
   {
      setSize(GameScreen.screenWidth, GameScreen.screenHeight);

      speed = MathUtil.roundUp(Math.abs(MathUtil.mul(39200000, drift)));
      dropHeight = 20;
      halfHeight = dropHeight >> 1;
      Flyer.setPlayField(this);
   }

   public static final void loadAssets()
   {
      dropImage = new AnimatedSprite(new AnimatedSprite("/drops/d"));

      // The pool holds 15 drops per layer count: 75 on low-memory devices and 165 otherwise.
      if (GameMIDlet.isLowMemory())
      {
         layerCount = 5;
      }
      else
      {
         layerCount = 11;
      }

      maxDrops = (short)(15 * (int)layerCount);
      drops = new Flyer[maxDrops];

      for (short i = 0; i < maxDrops; i = (short)(i + 1))
      {
         drops[i] = new Flyer();
      }
   }

   protected final void paintContent(Graphics g)
   {
      for (short i = 0; i < activeCount; i = (short)(i + 1))
      {
         drops[i].paint(g);
      }
   }

   public final void accept(int delta)
   {
      short prevCount = activeCount;
      delta = MathUtil.div(delta, 1000);

      for (short i = 0; i < activeCount; i = (short)(i + 1))
      {
         drops[i].update(delta);
      }

      // A count that changed during the updates (decrementActive lowers it) triggers compaction.
      if (prevCount != activeCount)
      {
         compactActive();
      }
   }

   private final void compactActive()
   {
      // Scans forward for inactive slots and fills each one by swapping in an active drop,
      // searched for downward from the end. lastIndex only moves down, so the pass is linear, and
      // activeCount takes the place where that scan stopped.
      short lastIndex = (short)(maxDrops - 1);

      for (short i = 0; i < maxDrops; i = (short)(i + 1))
      {
         if (!Flyer.isActive(drops[i]))
         {
            for (; lastIndex > i; lastIndex = (short)(lastIndex - 1))
            {
               if (Flyer.isActive(drops[lastIndex]))
               {
                  Flyer temp = drops[i];
                  drops[i] = drops[lastIndex];
                  drops[lastIndex] = temp;
                  break;
               }
            }
         }
      }

      activeCount = lastIndex;
   }

   public final void spawn(byte layerIndex, Point center)
   {
      Point spawnPos = new Point();
      // Adds up to layerCount drops, capped by the pool size: with layerCount 11, 160 active and
      // 165 slots, only 5 are launched. Each drop starts at the center's x and within about
      // dropHeight pixels around its y.
      int targetCount = MathUtil.min(maxDrops, layerCount + activeCount);

      for (short i = activeCount; i < targetCount; i = (short)(i + 1))
      {
         spawnPos.setLocation(center.x, center.y - halfHeight + MathUtil.random(dropHeight));
         Flyer.launchFlyer(drops[i], layerIndex, spawnPos);
      }

      activeCount = (short)targetCount;
   }

   private final void dropOne()
   {
      --activeCount;
   }

   static int getSpeed(RainLayer layer)
   {
      return layer.speed;
   }

   static int getSpawnRange()
   {
      return spawnRange;
   }

   static AnimatedSprite getDropImage()
   {
      return dropImage;
   }

   static void decrementActive(RainLayer layer)
   {
      layer.dropOne();
   }
}
