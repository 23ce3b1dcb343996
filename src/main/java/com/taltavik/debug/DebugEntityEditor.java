/*
 * Lets a user, while the editor is toggled on, select map entities and cinematics by click or box,
 * then move, rotate and scale them by mouse or typed values. It also changes depth (which sets
 * parallax), duplicates, deletes, tints, edits attributes, spawns decorations from asset folders
 * and drags cinematic keyframes. onKeyDown picks the mode and takes snapshots, onUpdate applies
 * mouse motion each frame, onPointerPressed commits or selects, and onRenderAlpha draws markers,
 * gizmos and timelines. The static updatedData map holds per-entity snapshots and output text,
 * which saveDelta writes to a text file together with the dragged keyframes.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.Viewport;

import com.taltavik.debug.Decoratror.DebugDecorator;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.KeyFrame;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Debug editor view for placing, moving, rotating, scaling and deleting map entities and for
 * editing cinematic keyframes. It is active only while editorActive is true, and every input and render
 * hook returns early otherwise. Edits are tracked per entity in updatedData and written out as a
 * text delta on save.
 */
public class DebugEntityEditor extends DebugView {
    /**
     * Master switch: the input, update and render hooks here return at once while it is false.
     * toggleControls flips it and mirrors it into DebugConfigView.isActive.
     */
    public static boolean editorActive;
    /**
     * Current editing state, compared as a string in the switch statements: "SELECT", "GRAB",
     * "ROTATE" or "SCALE". It starts as "", which matches no case, until toggleControls sets
     * "SELECT".
     */
    public static String mode;
    /**
     * Created lazily by getInstance; the toggle key in onKeyDown reaches the shared editor through
     * it.
     */
    public static DebugEntityEditor instance = null;

    public JPopupMenu popupMenu;
    public JFrame popupFrame;

    /**
     * Edit tracking for each entity the editor has touched, shared statically. Entries are created
     * on selection, duplication, creation and attribute edits. They hold the snapshots that revert
     * and cancel restore, plus the suffix and property text that saveDelta writes. Grab, rotate,
     * scale, revert and delete read an entity's entry without a null check, so the entry must
     * exist first.
     */
    public static DictionaryKeyValue<Entity, EntityUpdatedData> updatedData = new DictionaryKeyValue<>();
    /**
     * World coordinates of the last mouse sample, used differently per mode. In GRAB, ROTATE and
     * keyframe dragging it is updated every frame to give per-frame deltas. In SCALE it stays at
     * the point where scaling began. During box selection it is the first corner, and -1 means no
     * corner has been placed yet.
     */
    public float lastMouseY;
    public float lastMouseX;
    public Bitmap keyFrameIcon = new Bitmap("/donotdelete/anim_diamond.png");
    public Bitmap timelineIcon = new Bitmap("/donotdelete/anim_timeline.png");
    /**
     * Key code of the latest real key press; presses with scan code -99 leave it unchanged.
     */
    public int lastKey;
    /**
     * Axis constraints for GRAB and SCALE. lockY keeps y fixed so only x changes, lockX keeps x
     * fixed, and zAxisMode turns vertical mouse motion into depth. The key handlers that set one
     * of them clear the other two.
     */
    public boolean lockY;
    public boolean lockX;
    public boolean zAxisMode;
    /**
     * Selected keyframes of each cinematic, keyed by the string "i,j,k": i is the actor index in
     * the cinematic's entity list, j the timeline index in that actor's timeline manager, and k
     * the keyframe index in the timeline. editCinematic creates the inner map, so lookups with
     * activeCinematic need no null check afterwards.
     */
    public DictionaryKeyValue<Entity, DictionaryKeyValue<String, KeyFrame>> selectedKeyFrames = new DictionaryKeyValue<>();
    /**
     * Keyframes whose frame number was changed by mouse dragging, keyed the same way as
     * selectedKeyFrames and holding the same KeyFrame objects. saveDelta emits a line for each of
     * them, and the render marks them red.
     */
    public DictionaryKeyValue<Entity, DictionaryKeyValue<String, KeyFrame>> editedKeyFrames = new DictionaryKeyValue<>();
    public Bitmap cinematicIcon = new Bitmap("/donotdelete/cinematic_icon.png");
    public Bitmap entityIcon = new Bitmap("/donotdelete/entity_icon.png");
    /**
     * Time of the last real key press in PlatformService milliseconds, reset to -1 on key release.
     */
    public long lastInputTime = -1;
    /**
     * Cinematic whose timelines are being edited. While it is non-null, clicks pick keyframes
     * instead of entities, GRAB drags frame numbers, onRenderAlpha draws the timeline panel and
     * onRender skips the HUD.
     */
    public Cinematic activeCinematic;
    /**
     * True from the box-select key until key 66 or the mouse release calls boxSelect.
     */
    public boolean boxSelecting = false;
    /**
     * World point where a Shift+press began, used by onUpdate as the pan anchor. -1 means no
     * anchor, and onTouchLifted resets both values to -1.
     */
    public float pressX = -1, pressY = -1;
    /**
     * MyTask names its reference copy with referenceIndex - 1, so the starting value 1 gives
     * 0_ref.png.
     */
    public int referenceIndex = 1;
    /**
     * Entities that the transform, delete, tint, attribute and duplicate actions work on. The last
     * one is the primary for camera focus, cinematic editing and the HUD name.
     */
    public ArrayList<Entity> selectedEntities = new ArrayList<>();
    public Bitmap moveGizmo = new Bitmap("/donotdelete/gizmo_move.png");
    public Bitmap rotateGizmo = new Bitmap("/donotdelete/gizmo_rotate.png");
    public Bitmap scaleGizmo = new Bitmap("/donotdelete/gizmo_scale.png");

    /**
     * Builds the right-click menu: eight items share menuListener1 and sit in popupFrame, which
     * showPopupMenu later moves so the menu lands under the cursor.
     */
    public DebugEntityEditor() {
        // Starts with no mode, so no mode-specific key or update branch runs before the editor is
        // first toggled on.
        mode = "";
        ActionListener menuListener1 = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
            }
        };

        popupFrame = new JFrame("Right click menu");
        popupMenu = new JPopupMenu("Menu");

        JMenuItem color = new JMenuItem("Color Tint (D)");
        popupMenu.add(color);
        color.addActionListener(menuListener1);

        JMenuItem duplicate = new JMenuItem("Duplicate (Shift+D)");
        popupMenu.add(duplicate);
        duplicate.addActionListener(menuListener1);

        JMenuItem attributes = new JMenuItem("Properties (P)");
        popupMenu.add(attributes);
        attributes.addActionListener(menuListener1);

        JMenuItem delete = new JMenuItem("Delete (X)");
        popupMenu.add(delete);
        delete.addActionListener(menuListener1);

        JMenuItem save = new JMenuItem("Save (Ctrl+S)");
        popupMenu.add(save);
        save.addActionListener(menuListener1);

        JMenuItem resetItem = new JMenuItem("Revert (Ctrl+Z)");
        popupMenu.add(resetItem);
        resetItem.addActionListener(menuListener1);

        JMenuItem animate = new JMenuItem("Animate");
        popupMenu.add(animate);
        animate.addActionListener(menuListener1);

        JMenuItem find = new JMenuItem("Find (Ctrl+F)");
        popupMenu.add(find);
        find.addActionListener(menuListener1);

        popupFrame.add(popupMenu);
        popupFrame.setLayout(null);

        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {

            }
        });
    }

    /**
     * Not synchronized; the instance is created on the first call, from whichever thread makes it.
     */
    public static DebugEntityEditor getInstance() {
        if (instance == null) {
            instance = new DebugEntityEditor();
        }
        return instance;
    }

    /**
     * Flips the editor and the debug config view together. Turning on resets mode to SELECT.
     * Turning off keeps mode, selection and activeCinematic as they are, so they apply again on
     * the next toggle.
     */
    public static void toggleControls() {
        if (editorActive) {
            editorActive = false;
            DebugConfigView.isActive = false;
        } else {
            editorActive = true;
            DebugConfigView.isActive = true;
            mode = "SELECT";
        }
        Debug.log("show controls");
    }

    /**
     * True while either of the two key codes is held; isCtrlDown and isShiftDown follow the same
     * pattern with their own pairs.
     */
    public boolean isAltDown() {
        return Gdx.input.isKeyPressed(57) || Gdx.input.isKeyPressed(58);
    }

    public boolean isCtrlDown() {
        return Gdx.input.isKeyPressed(129) || Gdx.input.isKeyPressed(130);
    }

    public boolean isShiftDown() {
        return Gdx.input.isKeyPressed(59) || Gdx.input.isKeyPressed(60);
    }

    /**
     * Completes a box selection, with lastMouseX/Y as the first corner and the current mouse as
     * the second, both in world units. Each range test accepts either corner order, so a drag in
     * any direction works: with lastMouseX 300 and mouse x 100, a point at x 150 passes through
     * the second clause. Hits are added to the existing selection, which is not cleared here.
     */
    public void boxSelect() {
        // Cleared first so the rectangle is applied once; onRenderAlpha stops drawing it from the
        // next frame.
        boxSelecting = false;
        Viewport cam = GameManager.camera.screenViewport;
        Vector2 v = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        cam.unproject(v);
        float minX = lastMouseX;
        float minY = lastMouseY;
        float maxX = Utility.toWorldX(v.x);
        float maxY = Utility.toWorldY(v.y);
        // With a cinematic open, the box selects keyframe diamonds instead of entities.
        if (activeCinematic != null) {
            // This layout must match onRenderAlpha and selectKeyFramesAt exactly. xPad is the
            // cinematic's parallax-adjusted x minus half the timeline icon width minus 75, and
            // rows start 20 below its y.
            int xPad = (int) getEntityScreenPosition(activeCinematic).x - timelineIcon.getWidth() / 2;
            xPad = xPad - 75;
            int y = (int) getEntityScreenPosition(activeCinematic).y;
            y += 20;
            for (int i = 0; i < activeCinematic.entities.size(); i++) {
                Entity entity = activeCinematic.entities.get(i);
                EntityTimeLineManager timeLineManager = entity.timeLineManagers.get(activeCinematic.getEntityId());
                // Steps past the actor's name line; the first timeline row sits one row step (half
                // the font size plus 10) below it.
                y += Bitmap.getFontSize() * 0.5f + 10;
                for (int j = 0; j < timeLineManager.timelines.size(); j++) {
                    CinematicTimeLine timeline = timeLineManager.timelines.get(j);
                    for (int k = 0; k < timeline.keyFrames.length; k++) {
                        KeyFrame keyframe = timeline.keyFrames[k];
                        // One frame is one world unit along the timeline: with xPad 25 and frame
                        // 40 the diamond is at x 215.
                        float x = xPad + 150 + keyframe.frameNumber;
                        if (((x >= minX && x <= maxX) || (x >= maxX && x <= minX)) && ((y >= minY && y <= maxY) || (y >= maxY && y <= minY))) {
                            // Uses the same "i,j,k" key as render and saveDelta, so a keyframe
                            // caught twice keeps a single entry.
                            selectedKeyFrames.get(activeCinematic).put(i + "," + j + "," + k, keyframe);
                        }
                    }
                    y += Bitmap.getFontSize() * 0.5f + 10;
                }
                // Extra 50-unit gap between actors, as in onRenderAlpha.
                y += 50;
            }
        } else {
            // Only map entities are box-selectable; the registered cinematics that click selection
            // also offers are not part of this list.
            ArrayList<Entity> entities = PolygonMap.getInstance().activeEntities;
            for (int i = 0; i < entities.size(); i++) {
                Entity entity = entities.get(i);
                // Tests the parallax-adjusted position, the same point the selection markers are
                // drawn at.
                Point pos = getEntityScreenPosition(entity);
                float minX1 = pos.x;
                if ((minX1 >= minX && minX1 <= maxX) || (minX1 >= maxX && minX1 <= minX)) {
                    // minX1 is reused to hold the y coordinate for the second range test.
                    minX1 = pos.y;
                    if ((minX1 >= minY && minX1 <= maxY) || (minX1 >= maxY && minX1 <= minY)) {
                        selectedEntities.add(entity);
                        // Gives the entity a tracking entry before any grab, rotate or scale reads
                        // it.
                        if (updatedData.get(entity) == null) {
                            updatedData.put(entity, new EntityUpdatedData(entity));
                        }
                    }
                }
            }
        }

        // The decorator receives the corners as given, unsorted, so min can exceed max after a
        // leftward or upward drag.
        DebugDecorator.getInstance().setSelectionBox(minX, maxX, minY, maxY);
    }

    /**
     * Calls restoreInitial on each selected entity's tracking entry through revertEntity; null
     * slots are skipped.
     */
    public final void revertSelectedEntities() {
        for (int i = 0; i < selectedEntities.size(); i++) {
            Entity selectedEntity = selectedEntities.get(i);
            if (selectedEntity != null) {
                revertEntity(selectedEntity);
            }
        }
    }

    /**
     * Rebuilds the whole delta on every call and overwrites delta.txt, so each save contains all
     * tracked changes, not only those made since the previous save.
     */
    public final void saveDelta() {
        Object[] keys = updatedData.getAllKeys();
        String delta = "";
        for (int i = 0; i < keys.length; i++) {
            Entity entity = (Entity) keys[i];
            // Entities with no net change are skipped; each changed one produces one line of the
            // form name-->changes.
            if (!updatedData.get(entity).isUnchanged()) {
                delta += entity.name + "-->" + (updatedData.get(entity).describeChanges() + "\n");
                // originalProps is set for entities created from an asset path in this editor.
                // Their source assets are copied into the same import folder as the delta.
                if (updatedData.get(entity).originalProps != null) {
                    if (entity instanceof DecorationAnimation) {
                        String chosenName2 = updatedData.get(entity).originalProps;
                        // Keeps the last path segment: a folder path ending in /hero becomes hero,
                        // used as the destination name.
                        chosenName2 = chosenName2.substring(chosenName2.lastIndexOf("/") + 1);
                        // Animations come from a whole folder, so the folder is copied
                        // recursively; images are a single file.
                        copyFolder(new File(updatedData.get(entity).originalProps), new File("c:/Blender/Import/" + chosenName2 + "/"));
                    } else if (entity instanceof DecorationImage) {
                        String chosenName2 = updatedData.get(entity).originalProps;
                        chosenName2 = chosenName2.substring(chosenName2.lastIndexOf("/") + 1);
                        copyFile(new File(updatedData.get(entity).originalProps), new File("c:/Blender/Import/" + chosenName2));
                    }
                }

            }
        }

        // Second section: one line per dragged keyframe. It walks each cinematic's actors,
        // timelines and keyframes and looks up the matching "j,k,l" key.
        keys = editedKeyFrames.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            Cinematic cinematic = (Cinematic) keys[i];
            for (int j = 0; j < cinematic.entities.size(); j++) {
                Entity entity = cinematic.entities.get(j);
                EntityTimeLineManager timeLineManager = entity.timeLineManagers.get(cinematic.getEntityId());
                for (int k = 0; k < timeLineManager.timelines.size(); k++) {
                    CinematicTimeLine timeline = timeLineManager.timelines.get(k);
                    for (int l = 0; l < timeline.keyFrames.length; l++) {
                        KeyFrame keyframe = timeline.keyFrames[l];
                        KeyFrame edited = editedKeyFrames.get(cinematic).get(j + "," + k + "," + l);

                        if (edited != null) {
                            // The edited map holds the same KeyFrame objects that were dragged, so
                            // keyframe.frameNumber here is already the new value. The timeline
                            // type is written through getTimeLineTypeName.
                            delta += cinematic.name + "-->importtype=cinematic,actor=" + entity.name + ",timeline=" + getTimeLineTypeName(timeline.type) + ",index=" + keyframe.index + ",frameNumber=" + keyframe.frameNumber + "\n";
                        }
                    }
                }
            }
        }

        try {
            // The folder must exist before PrintWriter opens the file, which otherwise fails with
            // FileNotFoundException.
            new File("c:/Blender/Import/").mkdirs();
            PrintWriter writer = new PrintWriter("c:/Blender/Import/delta.txt");
            writer.write(delta);
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DebugScreenDisplay.show("Error saving file, look in console...", 3000);
            // Returns so the success message is not shown after a failed write.
            return;
        }

        DebugScreenDisplay.show("Saved", 3000);
    }

    /**
     * Asks once per selected entity. Confirmed ones are marked deleted and dropped from the
     * selection, and declined ones stay selected.
     */
    public final void confirmDeleteSelected() {
        for (int i = 0; i < selectedEntities.size(); i++) {
            Entity entity = selectedEntities.get(i);

            boolean selected = JOptionPane.showConfirmDialog(null, "Delete " + entity.name + "?", "Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;

            if (selected) {
                markDeleted(entity);
                selectedEntities.remove(entity);
                // Steps back after a removal so the entity that shifted into this slot is not
                // skipped: removing index 0 of [A, B] moves B to index 0, and i-- followed by i++
                // visits it.
                i--;
            }
        }
    }

    /**
     * Opens one modal dialog per selected entity that already has an attribute map; entities
     * without mapInfo or attributes are skipped. Each field shows key=value, and five empty fields
     * take new pairs. After the dialog closes, each non-empty field containing "=" is written back
     * into the attributes and into the tracking entry's customProp.
     */
    public final void editAttributes() {
        for (int i = 0; i < selectedEntities.size(); i++) {
            Entity entity = selectedEntities.get(i);
            if (entity.mapInfo != null && entity.mapInfo.attributes != null) {
                Object[] keys = entity.mapInfo.attributes.getAllKeys();

                // Five extra slots beyond the existing keys give room to type new pairs.
                JTextField[] controls = new JTextField[keys.length + 5];

                for (int j = 0; j < controls.length; j++) {
                    controls[j] = new JTextField();
                }

                for (int j = 0; j < keys.length; j++) {
                    controls[j].setText(keys[j] + "=" + entity.mapInfo.attributes.get((String) keys[j]));
                }

                for (int j = keys.length; j < keys.length + 5; j++) {
                    controls[j].setText("");
                }

                JOptionPane.showMessageDialog(null, controls, "Attributes: " + entity.name, JOptionPane.INFORMATION_MESSAGE);

                String saveText = "";
                for (int j = 0; j < controls.length; j++) {
                    if (!controls[j].getText().trim().equals("")) {
                        // Fields starting with scene_0_values are left out of both the attribute
                        // map and the saved text.
                        if (!controls[j].getText().trim().startsWith("scene_0_values")) {
                            if (entity.mapInfo == null) {
                                entity.mapInfo = new EntityMapInfo();
                            }
                            if (entity.mapInfo.attributes == null) {
                                entity.mapInfo.attributes = new DictionaryKeyValue<>();
                            }

                            // Fields without "=" are ignored. Clearing a field does not remove its
                            // attribute, because this loop only calls put.
                            if (controls[j].getText().contains("=")) {
                                // The key is the text before the first "=", and the value is the
                                // text between the first and second "=". The -1 limit keeps a
                                // trailing empty value: "mood=" gives ["mood", ""], while the
                                // default split would return only ["mood"] and index 1 would
                                // throw.
                                entity.mapInfo.attributes.put(controls[j].getText().split("=")[0].trim(), controls[j].getText().split("=", -1)[1].trim());
                                // Serialised with every "=" turned into ":" and a ";" after each
                                // pair, so speed=4 becomes speed:4;.
                                saveText += controls[j].getText().replace("=", ":") + ";";
                            }
                        }
                    }
                }

                entity.onRemoved();

                // Attribute edits are tracked even for entities that never got an entry through
                // the mouse, because the entry is created here.
                EntityUpdatedData ud = DebugEntityEditor.updatedData.get(entity);
                if (DebugEntityEditor.updatedData.get(entity) == null) {
                    ud = new EntityUpdatedData(entity);
                    DebugEntityEditor.updatedData.put(entity, ud);
                }
                // Replaces any earlier attribute text for this entity with the full set from this
                // dialog.
                ud.customProp = saveText;

            }
        }
    }

    /**
     * Moves the frame 9999 pixels up and left of the mouse, then shows the menu 9999 pixels into
     * the frame, so the menu appears at the mouse. Mouse (400, 300) puts the frame at (-9599,
     * -9699) and the menu back at (400, 300). onUpdate calls this on each frame that button 1 is
     * held without Shift.
     */
    public final void showPopupMenu() {
        popupFrame.setLocation(Gdx.input.getX() - 9999, Gdx.input.getY() - 9999);
        popupFrame.setVisible(true);
        popupMenu.show(popupFrame, 9999, 9999);
    }

    /**
     * Holds only the latest chooser; once the loop moves on, earlier dialogs are no longer
     * referenced here.
     */
    public JColorChooser colorChooser;

    /**
     * Opens one non-modal color dialog per selected entity, seeded from colorTint r/g/b/a as
     * RGBA. Each new dialog first hides the chooser from the previous one. Only the HSL and RGB
     * panels are kept.
     */
    public final void showColorTintDialog() {
        for (int i = 0; i < selectedEntities.size(); i++) {
            Entity entity = selectedEntities.get(i);
            if (colorChooser != null && colorChooser.isShowing()) {
                colorChooser.setVisible(false);
            }

            colorChooser = new JColorChooser(new Color(entity.colorTint.r, entity.colorTint.g, entity.colorTint.b, entity.colorTint.a));

            // Removing panels inside the loop does not disturb it, because getChooserPanels
            // returns an array rather than a live view.
            for (AbstractColorChooserPanel panel : colorChooser.getChooserPanels()) {
                if (!panel.getDisplayName().equals("HSL") && !panel.getDisplayName().equals("RGB")) {
                    colorChooser.removeChooserPanel(panel);
                }
            }

            JDialog dialog = new JOptionPane(colorChooser, JOptionPane.WARNING_MESSAGE).createDialog(null, "Color Tint: " + entity.name);
            // setModal(false) comes before setVisible, so the call returns at once and the loop
            // goes on to the next entity's dialog.
            dialog.setModal(false);
            dialog.setVisible(true);

            colorChooser.getSelectionModel().addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                }
            });
        }
    }

    /**
     * Duplicates each selected entity, copying position, depth, positionZ, scale, sortKey and
     * tint, then makes the copies the selection and starts a grab on them through key code 35.
     * flags is forwarded as that call's scan code, and the grab setup runs only when it is not
     * -99. It returns true at the first entity that cannot be duplicated, leaving the selection
     * unchanged (copies made before that point exist but are not selected), and returns false on
     * success.
     */
    public final boolean duplicateSelection(int flags) {
        ArrayList<Entity> duplicatedEntities = new ArrayList<>();
        for (int i = 0; i < selectedEntities.size(); i++) {
            Entity entity = selectedEntities.get(i);
            zAxisMode = false;
            lockX = false;
            lockY = false;

            // For editor-created entities this goes through createEntityFromPath, which may prompt
            // again and places the copy at the mouse; the fields copied below then overwrite that
            // position.
            Entity duplicate = duplicateEntity(entity);

            if (duplicate == null) {
                return true;
            }

            duplicate.position.x = entity.position.x;
            duplicate.position.y = entity.position.y;
            duplicate.position.z = entity.position.z;
            duplicate.positionZ = entity.positionZ;
            duplicate.setScaleXY(entity.getScaleX(), entity.getScaleY());
            duplicate.sortKey = entity.sortKey;

            // Parallax follows from the copied z, so it is recomputed rather than copied.
            updateParallaxFromDepth(duplicate);

            duplicate.colorTint.r = entity.colorTint.r;
            duplicate.colorTint.g = entity.colorTint.g;
            duplicate.colorTint.b = entity.colorTint.b;
            duplicate.colorTint.a = entity.colorTint.a;


            duplicatedEntities.add(duplicate);
        }

        selectedEntities.clear();

        for (int i = 0; i < duplicatedEntities.size(); i++) {
            selectedEntities.add(duplicatedEntities.get(i));
        }

        // start grabbing the new copies right away
        keyPressed(35, flags);
        return false;
    }

    /**
     * Scales the camera zoom by 5% per step: amount 1 multiplies it by 0.95 and amount -2 by 1.10.
     * Ignored while the editor is off.
     */
    public static void zoomCamera(int amount) {
        if (!editorActive) {
            return;
        }

        // The numerator is an int and dividing by 100f gives the float factor: amount 4 gives 80 /
        // 100f = 0.8.
        float percent = (100 - (amount * 5)) / 100f;
        GameManager.camera.setZoom(GameManager.camera.getZoom() * percent);
    }

    /**
     * Opens timeline editing for a cinematic; any other entity is only logged. The per-cinematic
     * keyframe maps are created once and kept, so selections and drags survive leaving and
     * re-entering the same cinematic and stay available to saveDelta.
     */
    public final void editCinematic(Entity entity) {
        Debug.log("Edit cinematic:" + entity);
        if (!(entity instanceof Cinematic)) {
            return;
        }

        //this is a cinematic
        activeCinematic = (Cinematic) entity;
        if (selectedKeyFrames.get(activeCinematic) == null) {
            selectedKeyFrames.put(activeCinematic, new DictionaryKeyValue<>());
        }

        if (editedKeyFrames.get(activeCinematic) == null) {
            editedKeyFrames.put(activeCinematic, new DictionaryKeyValue<>());
        }
    }

    /**
     * Cinematics get their own marker icon; every other entity shares entityIcon.
     */
    public Bitmap iconFor(Entity entity) {
        if (entity instanceof Cinematic) {
            return cinematicIcon;
        }

        return entityIcon;
    }

    /**
     * Returns the width and height used for the selection outline. For polygons, boundOffsets 0..3 are
     * read as the min and max corners. For animations, the point holds the animation's width and
     * height.
     */
    public Point getEntitySize(Entity entity) {
        // Uses the image's pixel size; scale and rotation are not applied.
        if (entity instanceof DecorationImage) {
            DecorationImage img = (DecorationImage) entity;
            return new Point(img.image.getWidth(), img.image.getHeight());
        } else if (entity instanceof DecorationPolygon || entity instanceof DecorationPolygonMoving) {
            DecorationPolygon poly = (DecorationPolygon) entity;
            return new Point(poly.boundOffsets[2] - poly.boundOffsets[0], poly.boundOffsets[3] - poly.boundOffsets[1]);
        } else if (entity instanceof DecorationAnimation) {
            DecorationAnimation animated = (DecorationAnimation) entity;
            return new Point(animated.animation.getAnimationWidth(), animated.animation.getAnimationHeight());
        } else {
            // Other entities use their bound fields: width is boundRight - boundLeft and height is
            // boundBottom - boundTop.
            return new Point(entity.boundRight - entity.boundLeft, entity.boundBottom - entity.boundTop);
        }
    }

    /**
     * Returns the point where the editor draws and hit-tests an entity. For the three decoration
     * types it applies parallax per axis as p + (cameraCenter - p) * factor, and an axis locked by
     * the entity's own lockX/lockY uses factor 0. Camera center x 1000, entity x 600 and factor
     * 0.25 give 600 + 400 * 0.25 = 700. Other entities, cinematics included, get their raw
     * position. The result is in world units, and callers offset it by the scroll position when
     * drawing.
     */
    public Point getEntityScreenPosition(Entity entity) {
        Point pos = new Point(entity.position.x, entity.position.y);
        if (entity instanceof DecorationImage) {
            DecorationImage img = (DecorationImage) entity;
            pos.x = (CameraController.getCenterX() - img.position.x) * (img.lockX ? 0 : img.parallaxFactor);
            pos.y = (CameraController.getCenterY() - img.position.y) * (img.lockY ? 0 : img.parallaxFactor);
            pos.x += img.position.x;
            pos.y += img.position.y;
        } else if (entity instanceof DecorationPolygon || entity instanceof DecorationPolygonMoving) {
            DecorationPolygon polygon = (DecorationPolygon) entity;
            pos.x = (CameraController.getCenterX() - polygon.position.x) * (polygon.lockX ? 0 : polygon.parallaxFactor);
            pos.y = (CameraController.getCenterY() - polygon.position.y) * (polygon.lockY ? 0 : polygon.parallaxFactor);
            pos.x += polygon.position.x;
            pos.y += polygon.position.y;
        } else if (entity instanceof DecorationAnimation) {
            DecorationAnimation animated = (DecorationAnimation) entity;
            pos.x = (CameraController.getCenterX() - animated.position.x) * (animated.lockX ? 0 : animated.parallaxFactor);
            pos.y = (CameraController.getCenterY() - animated.position.y) * (animated.lockY ? 0 : animated.parallaxFactor);
            pos.x += animated.position.x;
            pos.y += animated.position.y;
        }
        return pos;
    }

    /**
     * Dereferences the tracking entry directly, so the entity must have been selected, created or
     * duplicated first.
     */
    public final void revertEntity(Entity entity) {
        updatedData.get(entity).restoreInitial();
    }

    /**
     * Carries a list choice across threads: invokeAndWait runs it on the Swing event thread, and
     * the caller reads result afterwards.
     */
    public static class Response implements Runnable {

        public String[] options;
        public String[] result;

        public Response(String... options) {
            this.options = options;
        }

        public String[] getResult() {
            return result;
        }

        @Override
        public void run() {
            result = chooseFromList(options);
        }
    }

    /**
     * Shows a modal list and returns the chosen entries. It returns an empty array if OK is
     * pressed with nothing selected, and null on cancel or if the hop to the event thread fails.
     * When called off the event thread it blocks until the dialog closes.
     */
    public static String[] chooseFromList(String[] this_options) {
        String[] chosenName = null;

        if (EventQueue.isDispatchThread()) {
            JPanel myPanel = new JPanel();

            myPanel.add(new JLabel("Select"));

            JList<String> list = new JList<>(this_options);
            // Single-interval mode allows one contiguous run of entries; the callers here use the
            // first one.
            list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            myPanel.add(new JScrollPane(list));

            // The title is fixed, so the VFX effect picker shows this same title.
            int result = JOptionPane.showConfirmDialog(null, myPanel, "Select Animation", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (result == JOptionPane.OK_OPTION) {
                chosenName = new String[list.getSelectedValuesList().size()];
                for (int i = 0; i < chosenName.length; i++) {
                    chosenName[i] = list.getSelectedValuesList().get(i);
                }
            }
        } else {
            Response response = new Response(this_options);
            try {
                SwingUtilities.invokeAndWait(response);
                chosenName = response.getResult();
            } catch (InterruptedException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return chosenName;
    }

    /**
     * Mirrors a folder tree: directories are created as needed and recursed into, and files are
     * copied with copyFile. A source that is not a directory is copied as a single file.
     */
    public static void copyFolder(File sourceFolder, File destinationFolder) {
        System.out.println("Copy folder " + sourceFolder.getAbsolutePath() + " to " + destinationFolder.getAbsolutePath());
        if (sourceFolder.isDirectory()) {
            if (!destinationFolder.exists()) {
                destinationFolder.mkdirs();
            }

            String[] files = sourceFolder.list();

            for (String file : files) {
                File srcFile = new File(sourceFolder, file);
                File destFile = new File(destinationFolder, file);

                copyFolder(srcFile, destFile);
            }
        } else {
            copyFile(sourceFolder, destinationFolder);
        }
    }

    /**
     * Click selection for keyframes while a cinematic is open; activeCinematic must be non-null.
     * It hit-tests the live mouse position from Gdx.input, not the screen arguments, and acts only
     * while button 0 is down. Without Shift it first clears the keyframe selection and returns to
     * SELECT; with Shift, hits are added.
     */
    public final void selectKeyFramesAt(int screenX, int screenY) {
        if (PolygonMap.getInstance() == null) {
            return;
        }
        if (!Gdx.input.isButtonPressed(0)) {
            return;
        }
        if (!isShiftDown()) {
            mode = "SELECT";
            selectedKeyFrames.get(activeCinematic).clear();
        }

        // Same layout as boxSelect and onRenderAlpha.
        int xPad = (int) getEntityScreenPosition(activeCinematic).x - timelineIcon.getWidth() / 2;
        xPad = xPad - 75;
        int y = (int) getEntityScreenPosition(activeCinematic).y;
        y += 20;

        for (int i = 0; i < activeCinematic.entities.size(); i++) {
            Entity entity = activeCinematic.entities.get(i);
            EntityTimeLineManager timeLineManager = entity.timeLineManagers.get(activeCinematic.getEntityId());
            y += Bitmap.getFontSize() * 0.5f + 10;
            for (int j = 0; j < timeLineManager.timelines.size(); j++) {
                CinematicTimeLine timeline = timeLineManager.timelines.get(j);
                for (int k = 0; k < timeline.keyFrames.length; k++) {
                    KeyFrame keyframe = timeline.keyFrames[k];
                    Viewport cam2 = GameManager.camera.screenViewport;
                    Vector2 v = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    cam2.unproject(v);
                    float x = Utility.toWorldX(v.x);
                    float y2 = Utility.toWorldY(v.y);

                    float kx = xPad + 150 + keyframe.frameNumber;
                    float ky = y;
                    // The hit box is the diamond icon centred on (kx, row y). Every keyframe under
                    // the mouse is added, so overlapping diamonds are all picked.
                    if ((x >= kx - keyFrameIcon.getWidth() / 2 && x <= kx + keyFrameIcon.getWidth() / 2 && y2 >= ky - keyFrameIcon.getHeight() / 2 && y2 <= ky + keyFrameIcon.getHeight() / 2)) {
                        selectedKeyFrames.get(activeCinematic).put(i + "," + j + "," + k, keyframe);
                    }
                }
                y += Bitmap.getFontSize() * 0.5f + 10;
            }
            y += 50;
        }
    }

    /**
     * Click selection for entities. Candidates are the map's active entities followed by each
     * registered cinematic. The first one whose marker lies within 15 world units of the mouse on
     * both axes is selected and the search stops, so at most one entity is added per click and map
     * entities win over cinematics at the same spot. Without Shift the old selection is cleared
     * first, even when nothing is hit.
     */
    public final void selectEntityAt(int screenX, int screenY) {
        if (PolygonMap.getInstance() == null) {
            return;
        }
        if (!Gdx.input.isButtonPressed(0)) {
            return;
        }
        if (!isShiftDown()) {
            selectedEntities.clear();
        }

        Viewport cam = GameManager.camera.screenViewport;
        Vector2 v = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        cam.unproject(v);
        float worldX = Utility.toWorldX(v.x);
        float worldY = Utility.toWorldY(v.y);

        ArrayList<Entity> selectList = PolygonMap.getInstance().activeEntities;

        ArrayList<Entity> combinedList = new ArrayList<>();
        for (int i = 0; i < selectList.size(); i++) {
            combinedList.add(selectList.get(i));
        }

        Object[] registered = CinematicManager.instance.getAll();
        for (int i = 0; i < registered.length; i++) {
            combinedList.add((Entity) registered[i]);
        }

        for (int i = 0; i < combinedList.size(); i++) {
            Entity entity = combinedList.get(i);
            Point pos = getEntityScreenPosition(entity);
            float entityX = pos.x;
            float entityY = pos.y;
            // A 30 by 30 square around the marker: an entity at (500, 200) is hit by a mouse at
            // (510, 190) but not by one at (516, 200).
            if (worldX >= (entityX - 15) && worldX <= (entityX + 15) && worldY >= (entityY - 15) && worldY <= (entityY + 15)) {

                selectedEntities.add(entity);
                if (updatedData.get(entity) == null) {
                    updatedData.put(entity, new EntityUpdatedData(entity));
                }
                return;
            }
        }
    }

    /**
     * Draws a 3-unit black line from the entity's marker to the mouse, showing the rotate or scale
     * pivot. Unlike the other draws here, it passes scrollPos to drawLineAt instead of subtracting
     * it.
     */
    public final void drawPivotMarker(PolygonSpriteBatch g, float pivotX, float pivotY, Point scrollPos) {
        Viewport cam = GameManager.camera.screenViewport;
        Vector2 v = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        cam.unproject(v);

        Bitmap.drawLineAt(g, pivotX, pivotY, Utility.toWorldX(v.x), Utility.toWorldY(v.y), 3, 0, 0, 0, 255, scrollPos);
    }

    /**
     * Outlines the entity as an axis-aligned box of getEntitySize centred on its parallax
     * position; rotation and scale are not applied. Position (100, 50) with size (40, 20) gives
     * left 80, right 120, top 40 and bottom 60.
     */
    public void drawEntityBounds(PolygonSpriteBatch g, Point scrollPos, Entity entity, ColorRGBA color) {
        Point entityPos = getEntityScreenPosition(entity);
        Point entitySize = getEntitySize(entity);

        // Calculate the corners of the bounding box
        float left = entityPos.x - entitySize.x / 2;
        float right = entityPos.x + entitySize.x / 2;
        float top = entityPos.y - entitySize.y / 2;
        float bottom = entityPos.y + entitySize.y / 2;

        // The scroll position is passed negated as the draw offset for the four corner points.
        Bitmap.drawPolyline(g, new float[]{left, top, right, top, right, bottom, left, bottom}, 3, 4, color.redChannel, color.greenChannel, color.blueChannel, color.alpha, -scrollPos.x, -scrollPos.y);
    }

    /**
     * Returns the typed number, or the given value unchanged if the dialog is cancelled (parsing
     * null throws NullPointerException) or the text is not a number. Either failure is only
     * printed.
     */
    public float promptFloat(String prompt, float value) {
        String p = JOptionPane.showInputDialog(null, prompt, value);
        try {
            value = Float.parseFloat(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Releasing ends a Shift-drag pan by clearing the anchor. If a box select is pending, it also
     * completes it with the release point as the second corner.
     */
    @Override
    public void onTouchLifted(int pointerId, int screenX, int screenY) {
        if (!editorActive) {
            return;
        }

        pressY = -1.0f;
        pressX = -1.0f;

        if (boxSelecting) {
            boxSelect();
        }
    }

    /** The editor's own name for onKeyDown; calls from inside the editor use it. */
    public void keyPressed(int keyCode, int scanCode) {
        onKeyDown(keyCode, scanCode);
    }

    @Override
    public void onKeyDown(int keyCode, int scanCode) {
        // This toggle works even while the editor is off, so it is checked before the editorActive
        // guard.
        if (keyCode == 245) {
            // Starts the shared instance and flips the editor on or off, then toggles
            // DebugDecorator according to the decorator's own active flag, independent of the
            // editor's new state.
            getInstance().start((String) null);
            toggleControls();

            if (DebugDecorator.getInstance().active) {
                DebugDecorator.getInstance().stop(null);
            } else {
                DebugDecorator.getInstance().start(null);
            }
            return;
        }

        if (!editorActive) {
            return;
        }

        // Shows or hides the hotkey list drawn by onRender.
        if (keyCode == 244) {
            showHelp = !showHelp;
        } else if (keyCode == 29) {
            // Clears the selection without leaving the current mode.
            selectedEntities.clear();
        } else if (keyCode == 66) {
            // Commit: returns to SELECT without restoring anything and clears the axis
            // constraints, and a pending box select is completed at the current mouse. The
            // typed-value prompts send this key to finish.
            mode = "SELECT";
            zAxisMode = false;
            lockX = false;
            lockY = false;
            if (boxSelecting) {
                boxSelect();
            }
        } else if (keyCode == 47 && isCtrlDown()) {
            saveDelta();
            return;
        } else if (keyCode == 34 && isCtrlDown()) {
            showFindDialog();
            return;
        } else if (keyCode == 54 && isCtrlDown()) {
            revertSelectedEntities();
            return;
        } else if (keyCode == 33 && isAltDown()) {
            if (selectedEntities.size() > 0) {
                editCinematic(selectedEntities.get(selectedEntities.size() - 1));
            }
            return;
        } else if (keyCode == 51 && isAltDown()) {
            // Leaves timeline editing: the cinematic's finish() is called and the editor goes back
            // to entity selection.
            if (activeCinematic != null) {
                activeCinematic.finish();
                activeCinematic = null;
                mode = "SELECT";
            }
            return;
        } else if (keyCode == 33) {
            // Plain 33 toggles pause on each selected cinematic; other selected entities are
            // ignored.
            for (int i = 0; i < selectedEntities.size(); i++) {
                Entity entity = selectedEntities.get(i);
                if (entity instanceof Cinematic) {
                    Cinematic cin = (Cinematic) entity;
                    if (cin.paused) {
                        cin.resume();
                    } else {
                        cin.pause();
                    }
                }
            }
            return;
        } else if (keyCode == 56) {
            // Moves the map camera to the last selected entity, offset by half of
            // GameManager.screenHeight on x and half of screenWidth on y.
            if (selectedEntities.size() > 0) {
                Entity entity = selectedEntities.get(selectedEntities.size() - 1);
                PolygonMap.getInstance().cameraPosition.x = entity.position.x - GameManager.screenHeight / 2;
                PolygonMap.getInstance().cameraPosition.y = entity.position.y - GameManager.screenWidth / 2;
            }
            return;
        }

        // A scan code of -99 skips the timing record, each mode-entry key below and the
        // typed-value toggles in the switch. The nudges, cancel and commit keys still run.
        if (scanCode != -99) {
            lastInputTime = PlatformService.getTimeMillis();

            lastKey = keyCode;
        }

        if (scanCode != -99) {
            // Enters GRAB: each selected entity is snapshotted with saveCurrent so the cancel key
            // can restore it, and the mouse is anchored. mode is set inside the loop, so with
            // nothing selected the mode does not change.
            if (keyCode == 35) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.get(i);
                    mode = "GRAB";
                    Viewport cam = GameManager.camera.screenViewport;
                    Vector2 v = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    cam.unproject(v);
                    lastMouseX = Utility.toWorldX(v.x);
                    lastMouseY = Utility.toWorldY(v.y);
                    updatedData.get(entity).saveCurrent();
                    lockX = false;
                    lockY = false;
                }
                Debug.trackingInput = false;
            } else if (keyCode == 71) { //z axis move
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.get(i);
                    entity.position.z -= 1;
                    entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                    entity.sortKey = entity.position.z;
                    updateParallaxFromDepth(entity);
                }
            } else if (keyCode == 72) { //z axis move
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.get(i);
                    entity.position.z += 1;
                    entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                    entity.sortKey = entity.position.z;
                    updateParallaxFromDepth(entity);
                }
            } else if (keyCode == 46 && !mode.equals("ROTATE")) {
                if (selectedEntities.size() > 0) {
                    Entity entity = selectedEntities.get(0);
                    mode = "ROTATE";
                    Viewport cam = GameManager.camera.screenViewport;
                    Vector2 v = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    cam.unproject(v);
                    lastMouseX = Utility.toWorldX(v.x);
                    lastMouseY = Utility.toWorldY(v.y);
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        updatedData.get(selectedEntities.get(i)).saveCurrent();
                    }
                    lockX = false;
                    lockY = false;
                    return;
                }
            } else if (keyCode == 47) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.get(i);
                    mode = "SCALE";
                    Viewport cam = GameManager.camera.screenViewport;
                    Vector2 v = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    cam.unproject(v);
                    lastMouseX = Utility.toWorldX(v.x);
                    lastMouseY = Utility.toWorldY(v.y);
                    updatedData.get(entity).saveCurrent();
                    lockX = false;
                    lockY = false;
                }
            } else if (keyCode == 31) {
                // Opens tint dialogs for the selection and clears Debug.tintPending.
                showColorTintDialog();
                Debug.tintPending = false;
            } else if (keyCode == 44) {
                // Opens attribute dialogs and clears DebugEntityRelation.active.
                editAttributes();
                DebugEntityRelation.active = false;
            } else if (keyCode == 32 && isShiftDown()) { //duplicate
                // Returns because duplicateSelection has already re-entered this handler to start
                // the grab.
                duplicateSelection(scanCode);
                return;
            }
        }

        // Second stage: keys that act inside the current mode. A key that just entered a mode
        // above matches no case of that mode.
        switch (mode) {
            case ("GRAB"):
                // 21 and 22 nudge x by one unit or, while a cinematic is open, shift each selected
                // keyframe by one frame.
                if (keyCode == 21) {
                    if (activeCinematic != null) {
                        Object[] keyFrames = selectedKeyFrames.get(activeCinematic).values();
                        for (int j = 0; j < keyFrames.length; j++) {
                            ((KeyFrame) keyFrames[j]).frameNumber--;
                        }
                    } else {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.get(i);
                            entity.position.x -= 1;
                        }
                    }
                } else if (keyCode == 22) {
                    if (activeCinematic != null) {
                        Object[] keyFrames = selectedKeyFrames.get(activeCinematic).values();
                        for (int j = 0; j < keyFrames.length; j++) {
                            ((KeyFrame) keyFrames[j]).frameNumber++;
                        }
                    } else {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.get(i);
                            entity.position.x += 1;
                        }
                    }
                } else if (keyCode == 19) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        entity.position.y -= 1;
                    }
                } else if (keyCode == 20) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        entity.position.y += 1;
                    }
                } else if (keyCode == 131) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        mode = "SELECT";
                        zAxisMode = false;
                        lockX = false;
                        lockY = false;
                        updatedData.get(entity).restoreSaved();
                    }
                } else if (keyCode == 52 && scanCode != -99) {
                    if (lockY) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.get(i);
                            entity.position.x = promptFloat("Enter x: " + entity.name, entity.position.x);
                            keyPressed(66, scanCode);
                        }
                    } else {
                        lockY = true;
                        lockX = false;
                        zAxisMode = false;
                    }
                } else if (keyCode == 53 && scanCode != -99) {
                    if (lockX) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.get(i);
                            entity.position.y = promptFloat("Enter y: " + entity.name, entity.position.y);
                            keyPressed(66, scanCode);
                        }
                    } else {
                        lockX = true;
                        lockY = false;
                        zAxisMode = false;
                    }
                } else if (keyCode == 54 && scanCode != -99) {
                    if (zAxisMode) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.get(i);
                            entity.position.z = promptFloat("Enter z: " + entity.name, entity.position.z);
                            entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                            entity.sortKey = entity.position.z;
                            updateParallaxFromDepth(entity);
                            keyPressed(66, scanCode);
                        }
                    } else {
                        lockY = false;
                        lockX = false;
                        zAxisMode = true;
                    }
                }
                break;
            // In ROTATE, keys 19 to 22 step positionZ, which this editor treats as the rotation
            // angle, by one.
            case ("ROTATE"):
                if (keyCode == 22) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        entity.positionZ -= 1;
                    }
                } else if (keyCode == 21) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        entity.positionZ += 1;
                    }
                } else if (keyCode == 19) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        entity.positionZ -= 1;
                    }
                } else if (keyCode == 20) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        entity.positionZ += 1;
                    }
                } else if (keyCode == 131) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        mode = "SELECT";
                        zAxisMode = false;
                        lockX = false;
                        lockY = false;
                        updatedData.get(entity).restoreSaved();
                    }
                } else if (keyCode == 66) {
                    mode = "SELECT";
                    zAxisMode = false;
                    lockX = false;
                    lockY = false;
                } else if (keyCode == 46) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        entity.positionZ = promptFloat("Enter rotation: " + entity.name, entity.positionZ);
                        keyPressed(66, scanCode);
                    }
                }
                break;
            case ("SCALE"):
                // Keys 19 to 22 step scale by 0.01. saveCurrent follows each step so the
                // mouse-driven scaling in onUpdate, which starts from the saved scale, keeps the
                // nudge. It also means cancel returns to the last nudge, not to the scale at mode
                // entry.
                if (keyCode == 21) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        entity.setScaleXY(entity.getScaleX() - 0.01f, entity.getScaleY());
                        updatedData.get(entity).saveCurrent();
                    }
                } else if (keyCode == 22) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        entity.setScaleXY(entity.getScaleX() + 0.01f, entity.getScaleY());
                        updatedData.get(entity).saveCurrent();
                    }
                } else if (keyCode == 19) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        entity.setScaleXY(entity.getScaleX(), entity.getScaleY() + 0.01f);
                        updatedData.get(entity).saveCurrent();
                    }
                } else if (keyCode == 20) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        entity.setScaleXY(entity.getScaleX(), entity.getScaleY() - 0.01f);
                        updatedData.get(entity).saveCurrent();
                    }
                } else if (keyCode == 131) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.get(i);
                        mode = "SELECT";
                        zAxisMode = false;
                        lockX = false;
                        lockY = false;
                        updatedData.get(entity).restoreSaved();
                    }
                } else if (keyCode == 66) {
                    mode = "SELECT";
                    zAxisMode = false;
                    lockX = false;
                    lockY = false;
                } else if (keyCode == 52 && scanCode != -99) {
                    if (lockY) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.get(i);
                            entity.setScaleXY(promptFloat("Enter scale x: " + entity.name, entity.getScaleX()), entity.getScaleY());
                            keyPressed(66, scanCode);
                        }
                    } else {
                        lockY = true;
                        lockX = false;
                        zAxisMode = false;
                    }
                } else if (keyCode == 53 && scanCode != -99) {
                    if (lockX) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.get(i);
                            entity.setScaleXY(entity.getScaleX(), promptFloat("Enter scale y: " + entity.name, entity.getScaleY()));
                            keyPressed(66, scanCode);
                        }
                    } else {
                        lockX = true;
                        lockY = false;
                        zAxisMode = false;
                    }
                }
                break;
            case ("SELECT"):
                // Starts a box select. The -1 corners make onRenderAlpha draw a crosshair until a
                // press places the first corner.
                if (keyCode == 30) {
                    boxSelecting = true;
                    lastMouseY = -1;
                    lastMouseX = -1;
                } else if (keyCode == 67 || keyCode == 112 || keyCode == 52) { //delete
                    confirmDeleteSelected();
                    return;
                }
                break;

        }

        // Reached only by paths that did not return early.
        Bitmap.setDebugDraw(false);
    }

    @Override
    public void onKeyUp(int keyCode, int scanCode) {
        if (!editorActive) {
            return;
        }
        // Any key release clears the press time, even with another key still down.
        lastInputTime = -1;
    }

    @Override
    public void onPointerDragged(int pointerId, int screenX, int screenY) {
    }

    /**
     * Depth drives parallax for the three decoration types: the factor is -z / 1000 when |z| > 20,
     * else 0. z = -200 gives 0.2, z = 500 gives -0.5 and z = 15 gives 0. getEntityScreenPosition
     * pulls a positive factor toward the camera center and pushes a negative one away. Other
     * entity types are left unchanged.
     */
    public static void updateParallaxFromDepth(Entity entity) {
        if (entity instanceof DecorationImage) {
            DecorationImage img = (DecorationImage) entity;
            if (Math.abs(entity.position.z) > 20) {
                img.parallaxFactor = -entity.position.z / 1000;
            } else {
                img.parallaxFactor = 0;
            }
        } else if (entity instanceof DecorationPolygon || entity instanceof DecorationPolygonMoving) {
            DecorationPolygon polygon = (DecorationPolygon) entity;
            if (Math.abs(entity.position.z) > 20) {
                polygon.parallaxFactor = -entity.position.z / 1000;
            } else {
                polygon.parallaxFactor = 0;
            }
        } else if (entity instanceof DecorationAnimation) {
            DecorationAnimation animated = (DecorationAnimation) entity;
            if (Math.abs(entity.position.z) > 20) {
                animated.parallaxFactor = -entity.position.z / 1000;
            } else {
                animated.parallaxFactor = 0;
            }
        }
    }

    /**
     * Pressing the mouse ends a grab, rotate or scale, and otherwise selects. When box selecting,
     * the press instead sets the rectangle's first corner and returns. With Shift held, it also
     * records the pan anchor.
     */
    @Override
    public void onPointerPressed(int pointerId, int screenX, int screenY) {
        if (!editorActive) {
            return;
        }

        // The anchor is in world units; onUpdate pans by the gap between it and the mouse until
        // release.
        if (isShiftDown() && PolygonMap.getInstance() != null) {
            Viewport cam = GameManager.camera.screenViewport;
            Vector2 v = new Vector2(Gdx.input.getX(), Gdx.input.getY());
            cam.unproject(v);
            this.pressX = Utility.toWorldX(v.x);
            this.pressY = Utility.toWorldY(v.y);
        }

        if (boxSelecting) { //change origin for box select
            Viewport cam = GameManager.camera.screenViewport;
            Vector2 v = new Vector2(Gdx.input.getX(), Gdx.input.getY());
            cam.unproject(v);
            lastMouseX = Utility.toWorldX(v.x);
            lastMouseY = Utility.toWorldY(v.y);
            return;
        }
        // Any press outside box selection drops the axis constraints.
        zAxisMode = false;
        lockX = false;
        lockY = false;

        switch (mode) {
            // A press ends a transform by keeping the current values; only the cancel key restores
            // the snapshot.
            case "GRAB":
            case "ROTATE":
            case "SCALE":
                mode = "SELECT";
                break;
            case "SELECT":
                if (activeCinematic != null) {
                    selectKeyFramesAt(screenX, screenY);
                } else {
                    selectEntityAt(screenX, screenY);
                }
                break;
        }
    }

    /**
     * Per-frame driver for the pan, the keyframe drag and the current entity transform. It returns
     * early for the popup, when there is no map, and while a cinematic is open, so entity
     * transforms run only when no cinematic is being edited.
     */
    @Override
    public void onUpdate() {
        if (!editorActive) {
            return;
        }

        // Opening the popup ends this frame's work, so no pan or transform runs on that frame;
        // with Shift held, this branch is skipped.
        if (!isShiftDown() && Gdx.input.isButtonPressed(1)) {
            showPopupMenu();
            return;
        }

        if (lastInputTime != -1) {
            long time = PlatformService.getTimeMillis();
            long delta = time - lastInputTime;
        }

        if (PolygonMap.getInstance() == null) {
            return;
        }

        Viewport cam = GameManager.camera.screenViewport;
        Vector2 v = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        cam.unproject(v);

        float x = Utility.toWorldX(v.x);
        float y = Utility.toWorldY(v.y);

        // Pans by the full gap between the anchor and the mouse, applied again on each frame that
        // Shift is held: anchor x 500 and mouse x 480 add 20 to the camera x this frame.
        if (isShiftDown()) {
            if (PolygonMap.getInstance() != null && pressX != -1) {
                PolygonMap.getInstance().cameraPosition.x += pressX - x;
                PolygonMap.getInstance().cameraPosition.y += pressY - y;
            }
        }

        // Dragging keyframes: each selected keyframe moves by the horizontal mouse delta since the
        // last frame, is clamped to frames 0..1799, and is recorded as edited. A keyframe at 1790
        // dragged 20 to the right stops at 1799.
        if (activeCinematic != null) {
            if (mode.equals("GRAB")) {
                Object[] keyFrames = selectedKeyFrames.get(activeCinematic).getAllKeys();
                for (int j = 0; j < keyFrames.length; j++) {
                    KeyFrame k = selectedKeyFrames.get(activeCinematic).get((String) keyFrames[j]);
                    k.frameNumber += (x - lastMouseX);
                    k.frameNumber = (int) Utility.clamp(0, 1799, k.frameNumber);
                    editedKeyFrames.get(activeCinematic).put((String) keyFrames[j], k);
                }
                // Only x is tracked here because frames run horizontally.
                lastMouseX = x;
            }
            // While a cinematic is open, the entity modes below do not run.
            return;
        }

        switch (mode) {
            case "GRAB":
                // Each selected entity gets the same mouse delta since the last frame. lockX
                // suppresses x motion, lockY suppresses y motion, and zAxisMode replaces both with
                // depth from vertical motion: moving from y 200 to 230 adds 30 to z.
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.get(i);
                    if (!lockX && !zAxisMode) {
                        entity.position.x += (x - lastMouseX);
                    }
                    if (!lockY && !zAxisMode) {
                        entity.position.y += (y - lastMouseY);
                    }
                    if (zAxisMode) {
                        float yChange = y - lastMouseY;
                        entity.position.z += yChange;
                        entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                        entity.sortKey = entity.position.z;
                        updateParallaxFromDepth(entity);
                    }
                }

                // Updated after the loop so all entities see the same delta.
                lastMouseX = x;
                lastMouseY = y;
                break;
            case "ROTATE":
                Viewport cam2 = GameManager.camera.screenViewport;
                Vector2 v2 = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                cam2.unproject(v2);
                float pivotX2 = Utility.toWorldX(v2.x);
                float pivotY2 = Utility.toWorldY(v2.y);

                // Rotation follows the change in the mouse's angle around each entity. atan2(dx,
                // dy) measures from the +y axis, in degrees; lastAngle holds the current mouse
                // angle and currentAngle the previous one. With the entity at (0, 0), a previous
                // mouse at (0, 100) gives 0 and a current one at (100, 100) gives 45, so positionZ
                // grows by 45.
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.get(i);
                    float lastAngle = (float) (Math.atan2(pivotX2 - entity.position.x, pivotY2 - entity.position.y) * 180 / Math.PI);

                    float currentAngle = (float) (Math.atan2(lastMouseX - entity.position.x, lastMouseY - entity.position.y) * 180 / Math.PI);

                    entity.positionZ += lastAngle - currentAngle;
                }

                lastMouseX = pivotX2;
                lastMouseY = pivotY2;
                break;
            case "SCALE":
                // Scale follows how much farther the mouse is from the entity than it was when
                // SCALE began, and that change divided by 500 is added to the saved scale.
                // Subtracting cameraPosition from both points leaves the distances unchanged. A
                // saved scale of 1, a start distance of 100 and a current distance of 150 give 1 +
                // 50/500 = 1.1.
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.get(i);
                    float lastAngle = Utility.distance(entity.position.x - PolygonMap.getInstance().cameraPosition.x, entity.position.y - PolygonMap.getInstance().cameraPosition.y, x - PolygonMap.getInstance().cameraPosition.x, y - PolygonMap.getInstance().cameraPosition.y);

                    float currentAngle = Utility.distance(entity.position.x - PolygonMap.getInstance().cameraPosition.x, entity.position.y - PolygonMap.getInstance().cameraPosition.y, lastMouseX - PolygonMap.getInstance().cameraPosition.x, lastMouseY - PolygonMap.getInstance().cameraPosition.y);

                    float spin = (lastAngle - currentAngle);

                    // abs(s)/s is +1 or -1, so a mirrored entity's negative scale grows in
                    // magnitude too. lockX keeps the x scale and lockY keeps the y scale.
                    if (!lockX) {
                        entity.setScaleXY(updatedData.get(entity).savedScaleX + spin / 500 * Math.abs(entity.getScaleX()) / entity.getScaleX(), entity.getScaleY());
                    }
                    if (!lockY) {
                        entity.setScaleXY(entity.getScaleX(), updatedData.get(entity).savedScaleY + spin / 500 * Math.abs(entity.getScaleY()) / entity.getScaleY());
                    }
                }
                break;
        }
    }

    @Override
    public void onTouchMoved(int screenX, int screenY) {
    }

    /**
     * Draws the editor overlay in world units minus the scroll position. It shows either the open
     * cinematic's timeline panel or the entity markers and gizmos, then the box-select rectangle
     * or crosshair on top.
     */
    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alpha) {
        if (!editorActive) {
            return;
        }
        if (PolygonMap.getInstance() == null) {
            return;
        }
        Point scrollPos = PolygonMap.getInstance().cameraPosition;
        if (activeCinematic != null) {
            // Covers the view with a large translucent black rectangle before the panel is drawn.
            Bitmap.fillRect(g, -9999, -9999, 99999, 99999, 0, 0, 0, 150);
            // Same xPad and starting y as boxSelect and selectKeyFramesAt, so the drawn diamonds
            // and the hit boxes line up.
            int xPad = (int) getEntityScreenPosition(activeCinematic).x - timelineIcon.getWidth() / 2 - 75;
            int y = (int) getEntityScreenPosition(activeCinematic).y + 20;
            String cinematicName = activeCinematic.name;
            int timelineX = xPad + 150;
            Bitmap.drawText(g, cinematicName, timelineIcon.getWidth() / 2 + timelineX - Bitmap.getTextWidth(activeCinematic.name) - scrollPos.x,
                    y - Bitmap.getFontSize() * 1.5f - timelineIcon.getHeight() - scrollPos.y, 0, 255, 0, 255);
            Bitmap.drawBitmap(g, timelineIcon, timelineX - scrollPos.x, y - timelineIcon.getHeight() - scrollPos.y);
            for (int i = 0; i < activeCinematic.entities.size(); i++) {
                Entity entity = activeCinematic.entities.get(i);
                float entityY = y;
                Bitmap.drawTextRGBAScaled(g, entity.name, xPad - scrollPos.x, entityY - scrollPos.y - 5, 255, 255, 255, 255, 0.5f);
                // The first timeline row sits one row step below the actor name, each further row
                // adds another step, and actors are 50 apart.
                int timelineY = (int) (entityY + (Bitmap.getFontSize() * 0.5f + 10));
                EntityTimeLineManager timeLineManager = entity.timeLineManagers.get(activeCinematic.getEntityId());
                for (int j = 0; j < timeLineManager.timelines.size(); j++) {
                    CinematicTimeLine timeline = timeLineManager.timelines.get(j);
                    // Labels use the enum's own text, not the names saveDelta writes.
                    String typeName = "" + timeline.type;
                    float labelX = xPad + 20;
                    float rowY = timelineY;
                    Bitmap.drawTextRGBAScaled(g, typeName, labelX - scrollPos.x, rowY - scrollPos.y - 5, 255, 255, 255, 255, 0.5f);
                    Bitmap.drawLine(g, labelX - scrollPos.x, rowY - scrollPos.y + Bitmap.getFontSize() - 12,
                            timelineIcon.getWidth() + xPad + 150 - scrollPos.x, rowY - scrollPos.y + Bitmap.getFontSize() - 12,
                            2, 128, 128, 128, 100);
                    for (int k = 0; k < timeline.keyFrames.length; k++) {
                        KeyFrame keyframe = timeline.keyFrames[k];
                        Viewport cam = GameManager.camera.screenViewport;
                        Vector2 v = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                        cam.unproject(v);
                        float mouseX = Utility.toWorldX(v.x);
                        float mouseY = Utility.toWorldY(v.y);
                        float kx = keyframe.frameNumber + timelineX;
                        String key = i + "," + j + "," + k;
                        // Hover uses the same icon-sized box as selectKeyFramesAt.
                        boolean hovered = mouseX >= kx - keyFrameIcon.getWidth() / 2 && mouseX <= keyFrameIcon.getWidth() / 2 + kx
                                && mouseY >= rowY - keyFrameIcon.getHeight() / 2 && mouseY <= rowY + keyFrameIcon.getHeight() / 2;
                        // Selected or hovered diamonds are yellow with their frame number; of the
                        // rest, edited ones are red and the others faint white.
                        if (!hovered && selectedKeyFrames.get(activeCinematic).get(key) == null) {
                            if (editedKeyFrames.get(activeCinematic).get(key) != null) {
                                Bitmap.drawBitmapColored(g, keyFrameIcon, (int) (kx - keyFrameIcon.getWidth() / 2 - scrollPos.x),
                                        (int) (rowY - keyFrameIcon.getHeight() / 2 - scrollPos.y), 255, 0, 0, 255);
                            } else {
                                Bitmap.drawBitmapColored(g, keyFrameIcon, (int) (kx - keyFrameIcon.getWidth() / 2 - scrollPos.x),
                                        (int) (rowY - keyFrameIcon.getHeight() / 2 - scrollPos.y), 255, 255, 255, 100);
                            }
                        } else {
                            Bitmap.drawBitmapColored(g, keyFrameIcon, (int) (kx - keyFrameIcon.getWidth() / 2 - scrollPos.x),
                                    (int) (rowY - keyFrameIcon.getHeight() / 2 - scrollPos.y), 255, 255, 0, 255);
                            Bitmap.drawTextRGBAScaled(g, "" + keyframe.frameNumber, (int) (kx - keyFrameIcon.getWidth() / 2 - scrollPos.x),
                                    (int) (rowY + keyFrameIcon.getHeight() - scrollPos.y), 255, 255, 0, 255, 0.4f);
                        }
                        // Audio keyframes also show the sound's length in frames at 60 per second,
                        // as a green bar labelled with its end frame: 2500 ms gives 150 frames, so
                        // a sound at frame 40 ends at 190.
                        if (timeline.type == CinematicTimeLine.TimeLineType.AUDIO) {
                            Sound sound = keyframe.sounds.get(keyframe.soundKey);
                            if (sound != null) {
                                // sound length in frames at 60 fps
                                int length = (int) (sound.getDuration() / 1000f * 60f);
                                Bitmap.drawLine(g, (int) (kx - keyFrameIcon.getWidth() / 2 - scrollPos.x),
                                        (int) (rowY + keyFrameIcon.getHeight() / 2 - scrollPos.y),
                                        (int) (kx - keyFrameIcon.getWidth() / 2 - scrollPos.x) + length,
                                        (int) (rowY + keyFrameIcon.getHeight() / 2 - scrollPos.y), 1, 0, 255, 0, 255);
                                Bitmap.drawTextRGBAScaled(g, "" + (keyframe.frameNumber + length), (int) (kx - keyFrameIcon.getWidth() / 2 - scrollPos.x) + length,
                                        (int) (rowY + keyFrameIcon.getHeight() / 2 - scrollPos.y), 0, 255, 0, 255, 0.4f);
                            }
                        }
                    }
                    timelineY = (int) (rowY + (Bitmap.getFontSize() * 0.5f + 10));
                }
                y = timelineY + 50;
            }
        } else {
            // Same candidate list as selectEntityAt: map entities, then registered cinematics.
            ArrayList<Entity> selectList = PolygonMap.getInstance().activeEntities;
            ArrayList<Entity> combinedList = new ArrayList<>();
            for (int i = 0; i < selectList.size(); i++) {
                combinedList.add(selectList.get(i));
            }
            Object[] registered = CinematicManager.instance.getAll();
            for (int i = 0; i < registered.length; i++) {
                combinedList.add((Entity) registered[i]);
            }
            for (int i = 0; i < combinedList.size(); i++) {
                Entity entity = combinedList.get(i);
                Point pos = getEntityScreenPosition(entity);
                float entityX = pos.x;
                float entityY = pos.y;
                // Selected entities show a yellow gizmo for the mode, and rotate and scale also
                // draw the pivot line. They also show their name, and with exactly one selected,
                // its tracking text, class name and bounds.
                if (selectedEntities.contains(entity)) {
                    if (mode.equals("GRAB")) {
                        Bitmap.drawBitmapColored(g, moveGizmo, (int) (entityX - scrollPos.x - 15), (int) (entityY - scrollPos.y - moveGizmo.getHeight() + 15),
                                255, 255, 0, 255);
                    } else if (mode.equals("ROTATE")) {
                        Bitmap.drawBitmapColored(g, rotateGizmo, (int) (entityX - scrollPos.x - 15), (int) (entityY - scrollPos.y - moveGizmo.getHeight() + 15),
                                255, 255, 0, 255);
                        drawPivotMarker(g, entityX, entityY, scrollPos);
                    } else if (mode.equals("SCALE")) {
                        Bitmap.drawBitmapColored(g, scaleGizmo, (int) (entityX - scrollPos.x - 15), (int) (entityY - scrollPos.y - moveGizmo.getHeight() + 15),
                                255, 255, 0, 255);
                        drawPivotMarker(g, entityX, entityY, scrollPos);
                    } else {
                        Bitmap.drawBitmapColored(g, iconFor(entity), (int) (entityX - scrollPos.x - iconFor(entity).getWidth() / 2),
                                (int) (entityY - scrollPos.y - iconFor(entity).getHeight() / 2), 255, 255, 0, 255);
                    }
                    Bitmap.drawTextColored(g, entity.name, (int) (entityX - scrollPos.x - 15),
                            (int) (entityY - scrollPos.y - moveGizmo.getHeight() + 15 + moveGizmo.getHeight() * 1.5f), ColorRGBA.yellow);
                    if (selectedEntities.size() == 1) {
                        if (updatedData.get(entity) != null) {
                            Bitmap.drawTextColored(g, updatedData.get(entity).toString(), (int) (entityX - scrollPos.x - 15),
                                    (int) (entityY - scrollPos.y - moveGizmo.getHeight() + 15 + moveGizmo.getHeight() * 1.5f) + 50, ColorRGBA.yellow);
                        }
                        Bitmap.drawTextColored(g, "entityType: " + entity.getClass().getSimpleName(), (int) (entityX - scrollPos.x - 15),
                                (int) (entityY - scrollPos.y - moveGizmo.getHeight() + 15 + moveGizmo.getHeight() * 1.5f) + 100, ColorRGBA.yellow);
                        drawEntityBounds(g, scrollPos, entity, ColorRGBA.yellow);
                    }
                    // Axis guides: a red horizontal line for the x-only constraint, a green
                    // vertical line for y-only, and a blue line toward (0, 1080) for depth mode.
                    if (lockY) {
                        Bitmap.drawLine(g, -1000, entityY - scrollPos.y, 2000, entityY - scrollPos.y, 1, 255, 0, 0, 255);
                    } else if (lockX) {
                        Bitmap.drawLine(g, entityX - scrollPos.x, -1000, entityX - scrollPos.x, 2000, 1, 0, 255, 0, 255);
                    } else if (zAxisMode) {
                        Bitmap.drawLine(g, entityX - scrollPos.x, entityY - scrollPos.y, 0, 1080, 1, 0, 0, 255, 255);
                    }
                } else if (mode.equals("SELECT")) {
                    Viewport cam = GameManager.camera.screenViewport;
                    Vector2 v = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    cam.unproject(v);
                    float mouseX = Utility.toWorldX(v.x);
                    float mouseY = Utility.toWorldY(v.y);
                    Point hoverPos = getEntityScreenPosition(entity);
                    if (mouseX >= hoverPos.x - 15 && mouseX <= hoverPos.x + 15 && mouseY >= hoverPos.y - 15 && mouseY <= hoverPos.y + 15) {
                        if (!boxSelecting && lastMouseX != -1) {
                            drawEntityBounds(g, scrollPos, entity, ColorRGBA.white);
                        }
                        Bitmap.drawBitmapColored(g, iconFor(entity), (int) (entityX - scrollPos.x - iconFor(entity).getWidth() / 2),
                                (int) (entityY - scrollPos.y - iconFor(entity).getHeight() / 2), 255, 255, 255, 255);
                        Bitmap.drawTextColored(g, "" + entity.name, (int) (entityX - scrollPos.x - 15),
                                (int) (entityY - scrollPos.y - moveGizmo.getHeight() + 15 + moveGizmo.getHeight() * 1.5f), ColorRGBA.yellow);
                        continue;
                    }
                    // Changed entities, and cinematics with dragged keyframes, are marked red; the
                    // rest are faint white.
                    if (updatedData.get(entity) != null && !updatedData.get(entity).isUnchanged()
                            || editedKeyFrames.get(entity) != null && editedKeyFrames.get(entity).size() > 0) {
                        Bitmap.drawBitmapColored(g, iconFor(entity), (int) (entityX - scrollPos.x - iconFor(entity).getWidth() / 2),
                                (int) (entityY - scrollPos.y - iconFor(entity).getHeight() / 2), 255, 0, 0, 255);
                    } else {
                        Bitmap.drawBitmapColored(g, iconFor(entity), (int) (entityX - scrollPos.x - iconFor(entity).getWidth() / 2),
                                (int) (entityY - scrollPos.y - iconFor(entity).getHeight() / 2), 255, 255, 255, 100);
                    }
                }
            }
        }
        // After the first corner is placed, a translucent green rectangle runs from it to the
        // mouse, with negative width or height when dragging left or up. Before that, a crosshair
        // follows the mouse.
        if (boxSelecting) {
            Viewport cam = GameManager.camera.screenViewport;
            Vector2 v = new Vector2(Gdx.input.getX(), Gdx.input.getY());
            cam.unproject(v);
            float mouseX = Utility.toWorldX(v.x);
            float mouseY = Utility.toWorldY(v.y);
            if (lastMouseX != -1) {
                Bitmap.fillRect(g, lastMouseX - PolygonMap.getInstance().cameraPosition.x, lastMouseY - PolygonMap.getInstance().cameraPosition.y,
                        mouseX - lastMouseX, mouseY - lastMouseY, 57, 247, 23, 100);
            } else {
                Bitmap.drawLine(g, -9999, mouseY - scrollPos.y, 9999, mouseY - scrollPos.y, 5, 57, 247, 23, 255);
                Bitmap.drawLine(g, mouseX - scrollPos.x, -9999, mouseX - scrollPos.x, 9999, 5, 57, 247, 23, 255);
            }
        }
    }

    public boolean showHelp = false;

    /**
     * Screen-space HUD: the current mode, the last selected entity's name, and either the hotkey
     * help or a hint line. Hidden while a cinematic is open.
     */
    @Override
    public void onRender(PolygonSpriteBatch g) {
        if (!editorActive) {
            return;
        }
        if (activeCinematic != null) {
            return;
        }

        Bitmap.drawTextColoredScaled(g, "MODE: " + mode, GameManager.screenHeight * 0.05f, GameManager.screenWidth * 0.85f, ColorRGBA.yellow, 0.5f);
        if (selectedEntities.size() > 0) {
            Entity entity = selectedEntities.get(selectedEntities.size() - 1);
            Bitmap.drawTextColoredScaled(g, entity.name, GameManager.screenHeight * 0.05f, GameManager.screenWidth * 0.9f, ColorRGBA.yellow, 0.5f);
        }
        int x = 0;

        if (showHelp) {
            x = 100;
            int y = 100;
            int lineHeight = (int) (Bitmap.getFontSize() * 1.5f);
            Bitmap.drawTextColored(g, "1. Translate, Rotate, Scale - Hotkeys: G, R, S", x, y, ColorRGBA.green);
            y += lineHeight;
            Bitmap.drawTextColored(g, "2. Type values - Hotkeys: G-XX, G-YY, G-ZZ, RR, S-XX, S-YY", x, y, ColorRGBA.green);
            y += lineHeight;
            Bitmap.drawTextColored(g, "3. Draw order change - Hotkeys: [, ], G-Z", x, y, ColorRGBA.green);
            y += lineHeight;
            Bitmap.drawTextColored(g, "4. View PAN or Zoom like blender - Hotkeys: Shift + Mouse Drag, Mouse Scroll", x, y, ColorRGBA.green);
            y += lineHeight;
            Bitmap.drawTextColored(g, "5. Multiple object selection - Hotkeys: Hold Shift", x, y, ColorRGBA.green);
            y += lineHeight;
            Bitmap.drawTextColored(g, "6. Box select - Hotkeys: B + Mouse Drag", x, y, ColorRGBA.green);
            y += lineHeight;
            Bitmap.drawTextColored(g, "7. Right click - more options", x, y, ColorRGBA.green);
            y += lineHeight;
            Bitmap.drawTextColored(g, "7. Cinematic Edit - Hotkeys: Alt+E, Alt+W", x, y, ColorRGBA.green);
            Bitmap.drawTextColoredScaled(g, "Press f1 to dismiss help", GameManager.screenHeight / 2 - (Bitmap.getTextWidth("Press f1 to dismiss help") / 2) * 0.5f, GameManager.screenWidth - Bitmap.getFontSize() * 2, ColorRGBA.yellow, 0.5f);
        } else {
            Bitmap.drawTextColoredScaled(g, "Cinematic edit support added, press f1 to see", GameManager.screenHeight / 2 - (Bitmap.getTextWidth("Cinematic edit support added, press f1 to see") / 2) * 0.5f, GameManager.screenWidth - Bitmap.getFontSize() * 2, ColorRGBA.yellow, 0.5f);

        }
    }

    @Override
    public void onRender3D(ModelBatch event) {

    }

    /**
     * Hides the entity by moving it to -999999 on both axes rather than removing it from the map.
     * Entities created or duplicated in this editor lose their tracking entry, so saveDelta writes
     * nothing for them. Others get the delete=true suffix, which replaces any earlier suffix. The
     * entity must already have a tracking entry.
     */
    public final void markDeleted(Entity entity) {
        entity.position.x = -999999;
        entity.position.y = -999999;

        EntityUpdatedData data = updatedData.get(entity);

        if (data.originalProps != null || data.customSuffix.contains("duplicateOf")) {
            updatedData.remove(entity);
        } else {
            data.customSuffix = ",delete=true";
        }
    }

    /**
     * Makes a copy of a tracked entity. Entities created from a path are rebuilt from that path.
     * Map entities are rebuilt by type from their mapInfo properties, inserted in the grid and
     * tracked with a duplicateOf suffix. Returns null for any other type.
     */
    public Entity duplicateEntity(Entity entity) {
        String originalProps = updatedData.get(entity).originalProps;
        int j = 0;
        if (originalProps != null) {
            // A folder path gets a file name appended, because createEntityFromPath takes
            // everything before the last "/" as the folder: "art/hero" becomes
            // "art/hero/any_name.png", which gives back "art/hero".
            if (!updatedData.get(entity).originalProps.endsWith(".png")) {
                return createEntityFromPath(new String[]{updatedData.get(entity).originalProps + "/any_name.png"});
            }
            return createEntityFromPath(new String[]{updatedData.get(entity).originalProps});
        }
        if (entity instanceof DecorationImage) {
            Entity duplicate = PolygonMap.getInstance().createDecorationImage(entity.mapInfo.properties);
            duplicate.handleCinematicStop();
            // After the grid registers the copy, it is also appended to each cell listed in
            // gridCellIds by growing that cell's array by one slot.
            PolygonMap.getInstance().grid.addEntity(duplicate);
            for (; j < duplicate.gridCellIds.length; j++) {
                PolygonMap.getInstance().grid.cells[duplicate.gridCellIds[j]].entities = Utility.extendArray(PolygonMap.getInstance().grid.cells[duplicate.gridCellIds[j]].entities, 1);
                PolygonMap.getInstance().grid.cells[duplicate.gridCellIds[j]].entities[PolygonMap.getInstance().grid.cells[duplicate.gridCellIds[j]].entities.length - 1] = duplicate;
            }
            EntityUpdatedData data = new EntityUpdatedData(duplicate);
            // The suffix names the source and the copy's hash code; markDeleted looks for
            // duplicateOf to drop the entry instead of writing a delete.
            data.customSuffix = ",duplicateOf=" + entity.name + ",hashCode=" + duplicate.hashCode();
            updatedData.put(duplicate, data);
            return duplicate;
        }
        if (entity instanceof DecorationPolygon) {
            Entity duplicate = PolygonMap.getInstance().createDecorationPolygon(entity.mapInfo.properties);
            duplicate.handleCinematicStop();
            PolygonMap.getInstance().grid.addEntity(duplicate);
            for (; j < duplicate.gridCellIds.length; j++) {
                PolygonMap.getInstance().grid.cells[duplicate.gridCellIds[j]].entities = Utility.extendArray(PolygonMap.getInstance().grid.cells[duplicate.gridCellIds[j]].entities, 1);
                PolygonMap.getInstance().grid.cells[duplicate.gridCellIds[j]].entities[PolygonMap.getInstance().grid.cells[duplicate.gridCellIds[j]].entities.length - 1] = duplicate;
            }
            EntityUpdatedData data = new EntityUpdatedData(duplicate);
            data.customSuffix = ",duplicateOf=" + entity.name + ",hashCode=" + duplicate.hashCode();
            updatedData.put(duplicate, data);
            return duplicate;
        }
        // Animations are also appended to each cell's specialEntities.
        if (entity instanceof DecorationAnimation) {
            Entity duplicate = PolygonMap.getInstance().createDecorationAnimation(entity.mapInfo.properties);
            duplicate.handleCinematicStop();
            PolygonMap.getInstance().grid.addEntity(duplicate);
            for (; j < duplicate.gridCellIds.length; j++) {
                PolygonMap.getInstance().grid.cells[duplicate.gridCellIds[j]].entities = Utility.extendArray(PolygonMap.getInstance().grid.cells[duplicate.gridCellIds[j]].entities, 1);
                PolygonMap.getInstance().grid.cells[duplicate.gridCellIds[j]].specialEntities = Utility.extendArray(PolygonMap.getInstance().grid.cells[duplicate.gridCellIds[j]].specialEntities, 1);
                PolygonMap.getInstance().grid.cells[duplicate.gridCellIds[j]].entities[PolygonMap.getInstance().grid.cells[duplicate.gridCellIds[j]].entities.length - 1] = duplicate;
                PolygonMap.getInstance().grid.cells[duplicate.gridCellIds[j]].specialEntities[PolygonMap.getInstance().grid.cells[duplicate.gridCellIds[j]].specialEntities.length - 1] = duplicate;
            }
            EntityUpdatedData data = new EntityUpdatedData(duplicate);
            data.customSuffix = ",duplicateOf=" + entity.name + ",hashCode=" + duplicate.hashCode();
            updatedData.put(duplicate, data);
            return duplicate;
        }
        return null;
    }

    /**
     * Delegates to copyFile; MyTask calls this name.
     */
    public static void copyFileSafely(File source, File destination) {
        copyFile(source, destination);
    }

    /**
     * Copies in 1 KiB chunks until read reports no more bytes. On any exception, each stream that
     * was opened is closed and the original exception is not printed, so a failed copy can leave a
     * partial or empty destination.
     */
    public static void copyFile(File source, File destination) {
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(destination);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            is.close();
            os.close();
        } catch (Exception ex) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCommand(int screenX, int screenY, String[] command) {

    }

    @Override
    public void onStart(String command) {

    }

    @Override
    public void onStop(String command) {

    }

    @Override
    public void onShow() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onReset() {
    }

    public JFrame findFrame;

    /**
     * Hides any previous find window, then builds a new one later on the Swing event thread
     * through invokeLater. The window is centred horizontally and placed half its own height from
     * the top: screen width 1920 and frame width 400 give x 760.
     */
    public final void showFindDialog() {
        Debug.log("find entity");
        if (findFrame != null && findFrame.isShowing()) {
            findFrame.setVisible(false);
        }

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                findFrame = new JFrame();
                findFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
                JTextField field = new JTextField(100);

                JTextField textField = new AutoSuggestor(field, findFrame, null, Color.WHITE.brighter(), Color.BLUE, Color.RED, 0.75f) {
                    @Override
                    boolean wordTyped(String typedWord) {
                        return true;
                    }
                }.build();

                // Enter and Escape are bound on key release, on the text field that build()
                // returns.
                textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "Enter released");
                textField.getActionMap().put("Enter released", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                    }
                });

                textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "Escape released");
                textField.getActionMap().put("Escape released", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                    }
                });

                JPanel myPanel = new JPanel();

                myPanel.add(new JLabel("Find"));
                myPanel.add(field);

                findFrame.add(myPanel);

                findFrame.pack();
                findFrame.requestFocus();
                Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

                findFrame.setLocation(dim.width / 2 - findFrame.getSize().width / 2, findFrame.getSize().height / 2);
                findFrame.setVisible(true);
            }
        });
    }

    /**
     * Spawns a decoration at the mouse from an asset path, and only with Debug.debugMode on, a map
     * loaded and the editor active. The contents of the file's folder decide the type. The new
     * entity is inserted in the grid and tracked with a suffix and originalProps, so saveDelta can
     * copy its assets and duplicateEntity can rebuild it. Returns null when the type is unknown,
     * loading fails or the choice is cancelled.
     */
    public static Entity createEntityFromPath(String[] particlePath) {
        Entity entity = null;
        if (!Debug.debugMode || PolygonMap.getInstance() == null) {
            return entity;
        }
        if (!editorActive) {
            return null;
        }
        // Backslashes become slashes so the lastIndexOf("/") splits below work for both
        // separators: art\trees\oak.png gives basePath "art/trees" and particleName "trees".
        String path = particlePath[0].replace("\\", "/");
        String basePath = path.substring(0, path.lastIndexOf("/"));
        String particleName = basePath.substring(basePath.lastIndexOf("/") + 1);

        File[] fs = new File(basePath).listFiles();

        // A .png path starts as an image, but any .json or .skel in the folder makes it an
        // animation and any .xml makes it a VFX, with the first such file in listing order
        // deciding between those two. Anything else stays "default" and is rejected.
        String type = "default";
        if (path.endsWith(".png")) {
            type = "decorationImage";
        }

        for (int i = 0; i < fs.length; i++) {
            if (fs[i].getAbsolutePath().endsWith(".json") || fs[i].getAbsolutePath().endsWith(".skel")) {
                type = "decorationAnimation";
                break;
            }

            if (fs[i].getAbsolutePath().endsWith(".xml")) {
                type = "decorationVFX";
                break;
            }
        }

        switch (type) {
            default:
                PlatformService.log("Unknown", "Unknown entity type");
                return null;
            case "decorationAnimation":
                String skelPath = null;
                String chosenName = null;
                // The last .json or .skel in the listing becomes the skeleton file, and chosenName
                // ends up as the last file whose path below the folder does not contain
                // "skeleton".
                for (int i = 0; i < fs.length; i++) {
                    if (fs[i].getAbsolutePath().endsWith(".json")) {
                        skelPath = fs[i].getAbsolutePath();
                    } else if (fs[i].getAbsolutePath().endsWith(".skel")) {
                        skelPath = fs[i].getAbsolutePath();
                    }
                    if (!fs[i].getAbsolutePath().replace("\\", "/").replace(basePath, "").contains("skeleton")) {
                        chosenName = fs[i].getName();
                    }
                }

                SkeletonResources debugSkeleton = null;
                try {
                    debugSkeleton = new SkeletonResources(basePath, 1, skelPath.endsWith(".json"));
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null, "decorationAnimation could not be loaded. Look in console...");
                    return null;
                }
                SkeletonAnimation skel = new SkeletonAnimation(null, debugSkeleton);
                Array animations = skel.skeleton.skeleton.getData().getAnimations();
                String[] options = new String[animations.size];
                for (int i = 0; i < options.length; i++) {
                    options[i] = ((com.esotericsoftware.spine.Animation) animations.get(i)).getName();
                }
                // Only the first chosen animation is used; cancel or an empty choice aborts.
                String[] chosen = chooseFromList(options);
                if (chosen == null || chosen.length == 0) {
                    return null;
                }

                String chosenAnim = chosen[0];

                Viewport cam = GameManager.camera.screenViewport;
                Vector2 v = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                cam.unproject(v);
                float x = Utility.toWorldX(v.x);
                float y = Utility.toWorldY(v.y);

                String newName = chosenName;
                // Appends 1, 2, ... until the name is free: with oak and oak1 taken, the result is
                // oak2.
                int index = 0;
                while (PolygonMap.entitiesByName.get(newName) != null) {
                    index++;
                    newName = chosenName + index;
                }

                // Properties in the same shape as map-loaded entities: position at the mouse with
                // z 0, no rotation and unit scale.
                DictionaryKeyValue<String, String> bundle = new DictionaryKeyValue<>();
                bundle.put("type", "decorationAnimation");
                bundle.put("name", newName);
                bundle.put("position", "(" + x + "," + y + ",0)");
                bundle.put("rotation", "(0,0,0)");
                bundle.put("scale", "(1,1,1)");
                bundle.put("texture", particleName);
                bundle.put("attributes", "animToSet=" + chosenAnim);
                bundle.finish();

                // The loaded skeleton is registered under the same name the bundle gives as
                // texture.
                PolygonMap.getInstance().skeletonResources.put(particleName, debugSkeleton);
                entity = PolygonMap.getInstance().createDecorationAnimation(bundle);
                entity.handleCinematicStop();
                PolygonMap.getInstance().grid.addEntity(entity);
                for (int j = 0; j < entity.gridCellIds.length; j++) {
                    PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].entities = Utility.extendArray(PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].entities, 1);
                    PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].specialEntities = Utility.extendArray(PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].specialEntities, 1);
                    PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].entities[PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].entities.length - 1] = entity;
                    PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].specialEntities[PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].specialEntities.length - 1] = entity;
                }
                EntityUpdatedData data = new EntityUpdatedData(entity);
                data.customSuffix = ",type=decorationAnimation,texture=" + particleName + ",animToSet=" + chosenAnim + ",ref=" + chosenName + ",hashCode=" + entity.hashCode();
                // basePath here is the folder, so saveDelta copies the whole folder and
                // duplicateEntity appends a file name to it.
                data.originalProps = basePath;
                updatedData.put(entity, data);
                return entity;
            case "decorationImage":
                cam = GameManager.camera.screenViewport;
                v = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                cam.unproject(v);
                x = Utility.toWorldX(v.x);
                y = Utility.toWorldY(v.y);

                // Images are named by their full path, with a number added when that name is
                // taken; the texture key is just the file name.
                newName = path;
                index = 0;
                while (PolygonMap.entitiesByName.get(newName) != null) {
                    index++;
                    newName = path + index;
                }

                chosenName = path.substring(path.lastIndexOf("/") + 1);
                bundle = new DictionaryKeyValue<>();
                bundle.put("type", "decorationImage");
                bundle.put("name", newName);
                bundle.put("position", "(" + x + "," + y + ",0)");
                bundle.put("rotation", "(0,0,0)");
                bundle.put("scale", "(1,1,1)");
                bundle.put("texture", chosenName);
                bundle.finish();
                // The bitmap is registered under that file name before the entity is created from
                // the bundle.
                PolygonMap.getInstance().bitmaps.put(chosenName, new Bitmap(path));
                entity = PolygonMap.getInstance().createDecorationImage(bundle);
                entity.handleCinematicStop();
                PolygonMap.getInstance().grid.addEntity(entity);
                for (int j = 0; j < entity.gridCellIds.length; j++) {
                    PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].entities = Utility.extendArray(PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].entities, 1);
                    PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].entities[PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].entities.length - 1] = entity;
                }

                data = new EntityUpdatedData(entity);
                data.customSuffix = ",type=decorationImage,texture=" + chosenName + ",hashCode=" + entity.hashCode();
                // The full file path, so saveDelta copies this single file.
                data.originalProps = path;

                updatedData.put(entity, data);

                return entity;
            case "decorationVFX":

                String fileName = new File(path).getName();
                DocumentBuilderFactory factory = null;

                // Game.isStartupDone is forced to true while this case runs and restored on each
                // exit from it.
                boolean oldIsStartupDone = Game.isStartupDone;
                Game.isStartupDone = true;

                try {
                    factory = DocumentBuilderFactory.newInstance();
                    // External entities are disabled for parsing.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    JOptionPane.showMessageDialog(null, "decorationVFX could not be loaded. Look in console...");
                    Game.isStartupDone = oldIsStartupDone;
                    return null;
                }

                Document document = null;
                try {
                    String xml = LoadResources.readText(basePath + "/data.xml");

                    document = factory.newDocumentBuilder().parse(new StringBufferInputStream(xml));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A read or parse failure leaves document null; the next block then fails on
                    // it and reports through its own catch.
                    document = null;
                }

                String animNodeChildrenText;
                try {
                    NodeList effectDataList = document.getElementsByTagName("EFFECT");
                    NodeList folderDataList = document.getElementsByTagName("FOLDER");

                    // Each option is the first FOLDER element's NAME, a slash, and one EFFECT's
                    // NAME.
                    options = new String[effectDataList.getLength()];

                    for (int i = 0; i < options.length; i++) {
                        Element effectNameElement = (Element) effectDataList.item(i);
                        Element folderNameElement = (Element) folderDataList.item(0);
                        options[i] = effectNameElement.getAttribute("NAME");
                        options[i] = folderNameElement.getAttribute("NAME") + "/" + options[i];
                    }

                    // A cancelled choice returns null, and indexing it throws into the catch
                    // below, so cancelling aborts like a load error.
                    animNodeChildrenText = chooseFromList(options)[0];

                    cam = GameManager.camera.screenViewport;
                    v = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    cam.unproject(v);
                    x = Utility.toWorldX(v.x);
                    y = Utility.toWorldY(v.y);

                    newName = fileName;
                    index = 0;
                    while (PolygonMap.entitiesByName.get(newName) != null) {
                        index++;
                        newName = fileName + index;
                    }

                    bundle = new DictionaryKeyValue<>();
                    bundle.put("type", "decorationAnimation");
                    bundle.put("name", newName);
                    bundle.put("position", "(" + x + "," + y + ",0)");
                    bundle.put("rotation", "(0,0,0)");
                    bundle.put("scale", "(1,1,1)");
                    bundle.put("texture", basePath);
                    // Built as a decorationAnimation bundle, but passed through
                    // loadSpineAttachment and createTimelineFX instead of
                    // createDecorationAnimation.
                    bundle.put("attributes", "animToSet=" + animNodeChildrenText + ";isTimelineFX=true");
                    bundle.finish();

                    EntityMapInfo mapInfo = new EntityMapInfo();
                    mapInfo.loadSpineAttachment(PolygonMap.getInstance(), bundle);
                    entity = PolygonMap.getInstance().createTimelineFX(mapInfo);

                    entity.handleCinematicStop();
                    PolygonMap.getInstance().grid.addEntity(entity);

                    for (int j = 0; j < entity.gridCellIds.length; j++) {
                        PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].entities = Utility.extendArray(PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].entities, 1);
                        PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].specialEntities = Utility.extendArray(PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].specialEntities, 1);
                        PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].entities[PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].entities.length - 1] = entity;
                        PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].specialEntities[PolygonMap.getInstance().grid.cells[entity.gridCellIds[j]].specialEntities.length - 1] = entity;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null, "decorationVFX could not be loaded. Look in console...");
                    Game.isStartupDone = oldIsStartupDone;
                    return null;
                }

                data = new EntityUpdatedData(entity);
                data.customSuffix = ",type=decorationAnimation,texture=" + particleName + ",animToSet=" + animNodeChildrenText + ",ref=" + fileName + ",hashCode=" + entity.hashCode();
                data.originalProps = basePath;
                updatedData.put(entity, data);

                // Appended after put; the map holds the same object, so the stored suffix includes
                // it.
                data.customSuffix += ",isTimelineFX=true";
                Game.isStartupDone = oldIsStartupDone;
                return entity;
        }
    }

    @Override
    public void onTextMessage(int index, String text1) {

    }

    @Override
    public void deallocate() {

    }

    /**
     * Maps a timeline type to the property name written in the delta. ANIMATION and ACTION share
     * plugin_cine_action, and any unlisted type gives an empty string.
     */
    public String getTimeLineTypeName(CinematicTimeLine.TimeLineType type) {
        switch (type) {
            case LOCATION:
                return "location";
            case ROTATION:
                return "rotation_euler";
            case ANIMATION:
                return "plugin_cine_action";
            case AUDIO:
                return "soundKey";
            case SCALE:
                return "scale";
            case VERTEX:
                return "vertices";
            case UV:
                return "uv_layers";
            case COLOR:
                return "color";
            case ACTION:
                return "plugin_cine_action";
        }

        return "";
    }
}
