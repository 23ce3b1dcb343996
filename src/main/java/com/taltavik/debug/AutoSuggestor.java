/*
 * A popup list under a Swing text field that is rebuilt on every document change. build must run
 * first, because it creates suggestionsWindow and suggestionsPanel and attaches the listener that
 * calls showSuggestions. showSuggestions fills the panel through addSuggestion with each
 * dictionary word that starts with getTypedWord, ignoring case, then places the window just below
 * the field or hides it. Clicking a label rewrites the field's last word and hides the window.
 */
package com.taltavik.debug;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Debug (Swing): a text field that lists, under itself, the words of a dictionary that start
 * with the word being typed; a click on one puts it in place of that word.
 */
public class AutoSuggestor {

    public JTextField textField;
    public Window container;
    public List<String> dictionary;
    public Color popUpBackground;
    public Color textColor;
    public Color suggestionFocusedColor;
    public float opacity;
    public JWindow suggestionsWindow;
    public JPanel suggestionsPanel;

    /**
     * dictionary may be null: then nothing is suggested.
     */
    public AutoSuggestor(JTextField textField, Window container, List<String> dictionary, Color popUpBackground, Color textColor, Color suggestionFocusedColor, float opacity) {
        this.textField = textField;
        this.container = container;
        this.dictionary = dictionary;
        this.popUpBackground = popUpBackground;
        this.textColor = textColor;
        this.suggestionFocusedColor = suggestionFocusedColor;
        this.opacity = opacity;
    }

    /**
     * Wires the suggestions to the field and returns the field.
     */
    public JTextField build() {
        suggestionsWindow = new JWindow(container);
        try {
            suggestionsWindow.setOpacity(opacity);
        } catch (RuntimeException e) {
            // translucent windows are not supported everywhere; the list is then opaque
        }
        // One column with as many rows as there are suggestions; pack later sizes the window to
        // fit them.
        suggestionsPanel = new JPanel(new GridLayout(0, 1));
        suggestionsPanel.setBackground(popUpBackground);
        suggestionsWindow.getContentPane().add(suggestionsPanel);
        // Every edit rebuilds the list, whether it is typing, deleting, an attribute change or the
        // setText done by a suggestion click.
        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                showSuggestions();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                showSuggestions();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                showSuggestions();
            }
        });
        return textField;
    }

    /** The last word in the field, "" when the field ends with a space. */
    public String getTypedWord() {
        String text = textField.getText();
        // With no space, lastIndexOf gives -1, so the whole text is the word: "ca" gives "ca", and
        // "go ca" also gives "ca".
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    public void showSuggestions() {
        String typedWord = getTypedWord();
        // The old labels are dropped each time, so the list only ever reflects the current word.
        suggestionsPanel.removeAll();
        if (typedWord.length() > 0 && wordTyped(typedWord) && dictionary != null) {
            // Matches keep the dictionary's order, and a word listed twice shows twice.
            for (String word : dictionary) {
                if (word.toLowerCase().startsWith(typedWord.toLowerCase())) {
                    addSuggestion(word);
                }
            }
        }
        // getLocationOnScreen needs the field to be on screen, so a field that is not showing
        // hides the list before its location is asked for.
        if (suggestionsPanel.getComponentCount() == 0 || !textField.isShowing()) {
            suggestionsWindow.setVisible(false);
            return;
        }
        Point fieldPosition = textField.getLocationOnScreen();
        suggestionsWindow.setLocation(fieldPosition.x, fieldPosition.y + textField.getHeight());
        suggestionsWindow.pack();
        suggestionsWindow.setVisible(true);
    }

    public void addSuggestion(final String word) {
        final JLabel label = new JLabel(word);
        label.setOpaque(true);
        label.setBackground(popUpBackground);
        label.setForeground(textColor);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                label.setBackground(suggestionFocusedColor);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                label.setBackground(popUpBackground);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                String text = textField.getText();
                // Keeps everything up to and including the last space and replaces the rest: "go
                // ho" with "home" becomes "go home".
                textField.setText(text.substring(0, text.lastIndexOf(' ') + 1) + word);
                // setText fires the document events, which rebuild and reshow the list for the new
                // word. This hide must come after setText, or the popup would be left open.
                suggestionsWindow.setVisible(false);
            }
        });
        suggestionsPanel.add(label);
    }

    /**
     * Called with the word being typed; true lets its suggestions show.
     */
    boolean wordTyped(String typedWord) {
        return true;
    }
}
