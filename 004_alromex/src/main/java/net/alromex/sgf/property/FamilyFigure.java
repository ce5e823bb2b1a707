/*
 * Defines the figure family, which turns diagram settings into SGF properties and back. Reading
 * scans the node's properties into a new ValueFigure: FG, VW, PM and MN set flags, title, visible
 * area and numbering. The private multi-valued tag sets past-move and export options, and WX
 * entries starting with DefPic= or Picture= supply a figure start and area. Writing goes the other
 * way from an existing ValueFigure. getAllBoardObjects adds the view's BoardView objects to those
 * gathered by the superclass.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardView;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.parser.type.IntValue;
import net.alromex.sgf.parser.type.StringValue;

public class FamilyFigure extends FamilyDef {

  static FamilyFigure setup = new FamilyFigure();
  
  static final String FG_PRIVAT = "GOWRITEFG";
  
  static final String FG_PASTDIAGRAM = "includePastDiagram";
  static final String FG_PASTCOUNT = "includePastCount";
  static final String FG_MERGERANGE = "mergeTitleRange";
  static final String FG_EXPORTFILE = "exportFile";
  
  protected FamilyFigure() {
    // figure properties
    addProp(new PropDef("FG",this,0,2,1,4)); // inc title
    addProp(new PropDef("PM",this,1,1,1));
    addProp(new PropDef("VW+",this,0,2,16));
    addProp(new PropDef("MN",this,1,1,1));
    addProp(new PropDef("GOWRITEFG+",this,1,2,8,8));
    addProp(new PropDef("WX+",this,0,1,4));
 
  }

  @Override
  public int getGroup() {
    return 32;
  }
  
  public static FamilyFigure getFamilyFigure() {
    return setup;
  }

  @Override
  public void parseNode2SGF(Game game, Node node, NodeDataContainer data) {
    
    ValueFigure vc = (ValueFigure) node.getFamilyValue(this);
    // Nodes without a figure value write nothing for this family.
    if (vc == null) {
      return;
    }
    
    List<BoardView> view = vc.getView();
    
    boolean showFull = vc.getShowWholeBoard();
    // A view listing every point, e.g. 361 entries on a 19x19 board, is written as an empty VW,
    // just like the show-whole-board flag.
    if ((!showFull) && (view != null) && (game != null)) {
      showFull = (view.size() == game.getXSize() * game.getYSize());
    }
    
    if (showFull) {
      // view whole board
      data.addProperty(getProperty("VW"),PropertyValue.getPropertyValue());
    } else {
      // A partial view is written as a point list built by generateEList.
      data.addProperty(getProperty("VW"), generateEList(view, null));
    }
    if (vc.isStartFigure()) {
      // start figure properties
      int figProp = 0;                      // 0 = show coords
      if (!vc.isPrintCoordinates()) {
        figProp |= 1;
      }
      if (!vc.isPrintTitle()) {
        figProp |= 2;
      }
      if (!vc.isPrintExceptions()) {
        figProp |= 4;
      }
      if (!vc.isRemoveCaptured()) {
        figProp |= 0x100;
      }
      if (!vc.isPrintHCPoints()) {
        figProp |= 0x200;
      }
      data.addProperty(getProperty("FG"),PropertyValue.getPropertyValue(
          new IntValue(figProp),new StringValue(vc.getDiagramTitle())));
    
    }
    // PM is written for every figure value, not only for figure starts.
    data.addProperty(getProperty("PM"),PropertyValue.getPropertyValue(
        new IntValue(vc.getPrintNumbersSGF())));
 
    // MN is written only when a new move number has been set.
    Integer num = vc.getNewNumber();
    if (num != null) {
      PropertyValue val = PropertyValue.getPropertyValue(new IntValue(num.intValue()));
      data.addProperty(getProperty("MN"),val);
    }
    
    // now write private tag
    if (vc.isIncludePastToDiagram()) {
      // Including the past in the diagram takes precedence, so at most one of the two past-move
      // entries is written.
      data.addProperty(getProperty(FG_PRIVAT),
          new StringValue(FG_PASTDIAGRAM));
    } else if (vc.getIncludePastMoves() != null) {
      data.addProperty(getProperty(FG_PRIVAT),
          new StringValue(FG_PASTCOUNT),
          new IntValue(vc.getIncludePastMoves().intValue()));
    }
    
    if (vc.isAddMoveRange()) {
      data.addProperty(getProperty(FG_PRIVAT),
          new StringValue(FG_MERGERANGE));
    }
    
    String expId = vc.getExportName();
    if ((expId != null) && (expId.length() > 0)) {
      // Each private option is a separate value of the same tag, with the option name first and
      // its argument second.
      data.addProperty(getProperty(FG_PRIVAT),
          new StringValue(FG_EXPORTFILE),
          new StringValue(expId));      
    }
    
  }

  /**
   * Parses the figure family properties into a figure value; returns null
   * when no figure data is present.
   */
  @Override
  public FamilyValue parseSGF2Node(Game game,Node node, 
                                   HashMap<GenericProperty,ArrayList<PropertyValue>> props) {
    // generateValue records whether any figure property was seen; the private tag sets the start
    // flag but not generateValue, so on its own it does not produce a figure.
    ValueFigure vc = new ValueFigure();
    boolean generateValue = false;
    for (Map.Entry<GenericProperty,ArrayList<PropertyValue>> ent : props.entrySet()) {
      GenericProperty p = ent.getKey();
      ArrayList<PropertyValue> pval = ent.getValue();
      String id = p.getSGFId();
      // Only the first value of each property is used, except for WX and the private tag, whose
      // values are all scanned.
      PropertyValue pv = pval.get(0);
      if (id.equals("FG")) {
        generateValue = true;
        vc.setStartFigure(true);
        // The title comes from the second FG value and the flags from the first; an FG without
        // values marks a figure start but leaves the print options at their defaults.
        if (pv.getValueCount()>1) {
          vc.setDiagramTitle(pv.getValue2().getString());
        }
        if (pv.getValueCount()>0) {
          int figProp = pv.getValue1().getInt();
          vc.setPrintCoordinates((figProp & 1)==0);
          vc.setPrintTitle((figProp & 2)==0);
          vc.setPrintExceptions((figProp & 4)==0);
          // Bits 256 and 512 match the 0x100 and 0x200 written by parseNode2SGF.
          vc.setRemoveCaptured((figProp & 256)==0);
          vc.setPrintHCPoints((figProp & 512)==0);
        }  
      }  else if (id.equals("VW")) {
        generateValue = true;
        vc.setStartFigure(true);
        if (pv.isValueEmpty()) {
          vc.setShowWholeBoard(true);
        } else {
          ArrayList<BoardPosition> vp = parseEList(pval);
          // A point list covering the whole board is treated like an empty VW, so no point list is
          // stored.
          if (vp.size() == game.getXSize() * game.getYSize()) {
            vc.setShowWholeBoard(true);
          } else {            
            vc.setShowWholeBoard(false);
            vc.setViewedPoints(vp);
          }
        }
        // multiple occurrences of VW and MM are not handlable 
        // (and also dont make any sense semantically)
        // therefore, take only the first one, which is usually the only one in
        // any case
      } else if (id.equals("PM")) {
        generateValue = true;
        // PM without a value defaults to mode 1.
        int mode = 1;
        if (pv.getValueCount()>0) {
          mode = pv.getValue1().getInt();
        }
        vc.setPrintNumbersSGF(mode);
      } else if (id.equals("WX")) {
        for (PropertyValue pval1 : pval) {
          String arg = pval1.getValue1().getString();
          // DefPic= only marks a figure start; it carries no area.
          if ((arg.length()>=7) && arg.substring(0,7).equals("DefPic=")) {
            generateValue = true;
            vc.setStartFigure(true);
          } else if ((arg.length()>=8) && arg.substring(0,8).equals("Picture=")) {
            generateValue = true;
            vc.setStartFigure(true);         
            String area = arg.substring(8);
            if (area.length()>=4) {
              // The four letters after Picture= give the corners as offsets from 'a', clamped to
              // the board; "aajj" on 19x19 gives 0..9 on each axis, a 10x10 view of 100 BoardView
              // objects.
              int xlo = area.charAt(0) - 'a';
              int ylo = area.charAt(1) - 'a';
              int xhi = area.charAt(2) - 'a';
              int yhi = area.charAt(3) - 'a';
              xlo = Math.max(xlo, 0);
              ylo = Math.max(ylo, 0);
              xhi = Math.min(xhi, game.getXSize()-1);
              yhi = Math.min(yhi, game.getYSize()-1);
              // Corners that reach every edge mean the whole board, and no view list is built.
              if ((xlo == 0) && (ylo == 0) && 
                  (xhi == game.getXSize()-1) && (yhi == game.getYSize()-1)) {
                vc.setShowWholeBoard(true);
              } else {
                vc.setShowWholeBoard(false);
                BoardObjectArray<BoardView> al = new BoardObjectArray<BoardView>();
                for (int cx = xlo; cx < xhi+1; cx++) {
                  for (int cy = ylo; cy < yhi+1; cy++) {
                    BoardView bv = new BoardView();
                    bv.setPosition(BoardPosition.getPosition(cx, cy));
                    al.add(bv);
                  }
                }
                vc.setView(al);
              }
              // optional three digit new move number follows the area
              String nro = area.substring(4);
              // Three digits after the area give the new move number, used only in 1..999;
              // Picture=aass050 on a 19x19 board gives the whole board and move number 50.
              if (nro.length()>=3) {
                try {
                  int mnro = Integer.parseInt(nro.substring(0,3));
                  if (mnro>0 && mnro<1000) {
                    vc.setNewNumber(mnro);
                  }
                } catch (NumberFormatException e) {
                  // skip malformed move number
                }
              }
            }
          }
        }
        
      } else if (id.equals("MN")) {
        generateValue = true;
        vc.setNewNumber(pv.getValue1().getInt());
      } else if (id.equals(FG_PRIVAT)) {
        vc.setStartFigure(true);
        for (PropertyValue value : pval) {
          String par = value.getValue1().getString();
          // The past-diagram and past-count entries exclude each other, so the later one in the
          // list wins; a count of zero or less, or one that is not a number, is ignored.
          if (par.equals(FG_PASTDIAGRAM)) {
            vc.setIncludePastToDiagram(true);
            vc.setIncludePastMoves(null);
          } else if (par.equals(FG_PASTCOUNT)) {
            if (value.getValue2() != null) {
              try {
                int past = Integer.parseInt( 
                              value.getValue2().getString());
                if (past>0) {
                  vc.setIncludePastMoves(past);
                  vc.setIncludePastToDiagram(false);
                }                
              } catch (NumberFormatException e) {
                // skip malformed past move count
              }
            }
          } else if (par.equals(FG_MERGERANGE)) {
            vc.setAddMoveRange(true);
          } else if (par.equals(FG_EXPORTFILE)) {
            // The export name is taken only when a second value follows the option name.
            if (value.getValue2() != null) {
              vc.setExportName(value.getValue2().getString());              
            }
          }
        }
      }
    }
    
    // A null result means the node gets no figure value.
    if (!generateValue) {
      return null;
    }
    return vc;
  }
  
  @Override
  public void getAllBoardObjects(Game game, Node node, Collection<BoardObject> target) {
    super.getAllBoardObjects(game, node, target);
    ValueFigure vf = (ValueFigure)node.getFamilyValue(this);
    // The view can be null, for example when the whole board is shown, so only an existing list is
    // added.
    if (vf != null && vf.getView() != null) {
      target.addAll(vf.getView());
    }
  }


}
