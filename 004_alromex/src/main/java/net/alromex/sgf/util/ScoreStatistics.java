/*
 * Computes a score breakdown for a Diagram in six point categories per colour, then sums only the
 * categories that the game's rule set counts. All counting happens in the constructor from the
 * board stones, the optional territory marks, the prisoner and pass counts and the handicap. Komi
 * is kept apart and added only to White's total.
 */
package net.alromex.sgf.util;

import java.util.HashMap;
import java.util.Map;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.GameRule;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueTerritory;
import net.alromex.sgf.view.Diagram;

/**
 * Statistics about the score.
 */
public class ScoreStatistics
{
   public final GameRule rules;

   /**
    * Indices into wPoints and bPoints; PNT_COUNT sizes those arrays.
    */
   public static final int PNT_TERRITORY = 0;
   public static final int PNT_CAPTURED = 1;
   public static final int PNT_MOVES = 2;
   public static final int PNT_DEAD = 3;
   public static final int PNT_PASS = 4;
   public static final int PNT_HANDICAP = 5;

   public static final int PNT_COUNT = 6;

   /**
    * Category lists for sumPoints; the constructor picks one of them by rule number.
    */
   public static final int SUM_JAPANESE[] = {
         PNT_TERRITORY,
         PNT_CAPTURED,
         PNT_DEAD
      };

   public static final int SUM_AGA[] = {
         PNT_TERRITORY,
         PNT_CAPTURED,
         PNT_DEAD,
         PNT_PASS
      };

   public static final int SUM_NZ[] = {
         PNT_TERRITORY,
         PNT_MOVES
      };

   public static final int SUM_AREA[] = {
         PNT_TERRITORY,
         PNT_MOVES,
         PNT_HANDICAP
      };

   public int wPoints[] = new int[PNT_COUNT];
   public int bPoints[] = new int[PNT_COUNT];

   public float komi;

   /**
    * Holds one of the shared SUM_ arrays, not a copy, so callers of getSummedFields must not
    * change it.
    */
   private final int[] summedFields;

   public ScoreStatistics(Diagram d, ValueTerritory ti)
   {
      komi = 0;
      ValueInfo vi = d.getGameInfo();
      GameRule rr = null;
      if (vi!=null)
      {
         rr = vi.getRules();
         komi = (float)vi.getKomi();
      }
      // Missing game info or rules fall back to GameRule.RULE_DEFAULT, with komi left at 0.
      if (rr==null) rr = GameRule.RULE_DEFAULT;
      rules = rr;

      // Rule number 1 selects SUM_AGA, 4 selects SUM_NZ, 2 and 5 select SUM_AREA, and any other
      // number selects SUM_JAPANESE.
      switch (rules.getRuleNro())
      {
         case 1:
            summedFields = SUM_AGA;
            break;

         case 4:
            summedFields = SUM_NZ;
            break;

         case 2:
         case 5:
            summedFields = SUM_AREA;
            break;

         default:
            summedFields = SUM_JAPANESE;
            break;
      }

      BoardItem bb[][] = d.getBoard();
      if (ti!=null)
      {
         // If a position is listed twice in the territory, the later entry wins.
         Map<BoardPosition,Integer> terrMap = new HashMap<BoardPosition,Integer>();
         final BoardObjectArray<BoardTerritory> boa = ti.getTerritory();
         if (boa!=null && boa.size()>0)
            for (BoardTerritory bt: boa)
               terrMap.put(bt.getPosition(),bt.getColor());

         int cx,cy,tmark;
         BoardSetup bs;
         for (cx=0;cx<bb.length;cx++)
            for (cy=0;cy<bb[cx].length;cy++)
            {
               BoardPosition pos = BoardPosition.getPosition(cx,cy);
               bs = bb[cx][cy].getStone();
               //Color zero should never exist, but in case it does, quietly ignore it.
               if (bs!=null && bs.getColor()==0) bs = null;
               // Example: a black stone on a point marked 2 fails the check below, so White gets
               // one territory point and one dead point; the same stone with mark 0 counts as a
               // black stone in PNT_MOVES.
               tmark = terrMap.containsKey(pos) ? terrMap.get(pos) : 0;
               if (bs!=null && (tmark==0 || tmark==bs.getColor()) )
               {
                  if (bs.getColor()==1) bPoints[PNT_MOVES]++;
                  if (bs.getColor()==2) wPoints[PNT_MOVES]++;
               }
               else
               {
                  // Territory point; a stone on it is counted as dead
                  if (tmark==1)
                  {
                     // An empty point with no mark adds nothing.
                     bPoints[PNT_TERRITORY]++;
                     if (bs!=null) bPoints[PNT_DEAD]++;
                  }
                  else if (tmark==2)
                  {
                     wPoints[PNT_TERRITORY]++;
                     if (bs!=null) wPoints[PNT_DEAD]++;
                  }
               }
            }
      }

      int hc = 0;
      ValueInfo info = d.getGameInfo();
      if (info!=null) hc = vi.getHandicap();

      // Each side's captured points come from the stones the opponent lost.
      bPoints[PNT_CAPTURED] = d.getWhitePrisoners();
      wPoints[PNT_CAPTURED] = d.getBlackPrisoners();
      // Passes are stored as negative points, so summing PNT_PASS subtracts them.
      bPoints[PNT_PASS] = - d.getBlackPass();
      //White gets one extra pass point deducted when black moved last
      wPoints[PNT_PASS] = - d.getWhitePass() - (d.getLastColor()==1 ? 1 : 0);
      // Handicaps of 0 or 1 cost nothing; a handicap of 3 gives Black -3.
      bPoints[PNT_HANDICAP] = hc>1 ? -hc : 0;
   }

   /**
    * @return the fields included in sum-up
    */
   public int[] getSummedFields()
   {
      return summedFields;
   }

   /**
    * Adds only the listed categories; for example, under SUM_JAPANESE with territory 30, captured
    * 5 and dead 2, the result is 37.
    */
   public static float sumPoints(final int[] points, final int sum[])
   {
      float p = 0;
      for (int ct=0;ct<sum.length;ct++)
         p += points[sum[ct]];
      return p;
   }

   public float blackPoints()
   {
      return sumPoints(bPoints,summedFields);
   }

   public float  whitePoints()
   {
      // Only White receives komi.
      return sumPoints(wPoints,summedFields) + komi;
   }
}
