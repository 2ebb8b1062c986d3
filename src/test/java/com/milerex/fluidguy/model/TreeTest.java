/*
 * Unit tests of Tree, which holds questions as nested nodes, each with a level string and a
 * Template parsed from JSON. Each test keeps a list of root Trees, plus a separate Tree whose
 * methods take that list and a question's _id and change that question in place. The id can be
 * found several levels down. Results are read back through data(), which follows child indexes,
 * and linear(), which lists the ids of a fresh pre-order traversal. The tests cover sub-questions,
 * answers, selections, drafts and media files.
 */
package com.milerex.fluidguy.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.model.template.Answers;
import com.milerex.fluidguy.model.template.Template;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TreeTest extends AppTestCase {

    /**
     * One shared Gson; its fromJson reads the single-quoted JSON leniently in every test.
     */
    private static final Gson GSON = new Gson();

    /** A node at the level holding the question that the JSON gives. */
    private static Tree node(String level, String json) {
        Tree tree = new Tree(level);
        tree.setData(GSON.fromJson(json, Template.class));
        return tree;
    }

    /** The questions' ids in the pre-order list of a fresh traversal. */
    private static List<String> linear(List<Tree> roots) {
        // A new holder on each call, so no earlier traversal's list is read.
        Tree holder = new Tree("list");
        holder.preOrderTraversal(roots);
        List<String> ids = new ArrayList<>();
        for (Object data : holder.getLinearData()) ids.add(((Template) data)._id);
        return ids;
    }

    /**
     * The first index picks a root and each later one a child. data(roots, 0, 0, 0) is the first
     * child of the first child of the first root.
     */
    private static Template data(List<Tree> roots, int... path) {
        Tree tree = roots.get(path[0]);
        for (int i = 1; i < path.length; i++) tree = tree.getChildren().get(path[i]);
        return tree.getData();
    }

    private static MediaFile file(String filename) {
        MediaFile file = new MediaFile();
        file.setFilename(filename);
        return file;
    }

    /**
     * Keeps the order of template.files, so the assertions check order as well as content.
     */
    private static List<String> filenames(Template template) {
        List<String> names = new ArrayList<>();
        for (MediaFile file : template.files) names.add(file.getFilename());
        return names;
    }

    @Test
    public void subQuestionsAddedAndRemovedAtTheirLevelsGiveThePreOrderList() {
        List<Tree> roots = new ArrayList<>(List.of(
                node("1", "{'_id':'pump','type':2,'question':'Pump running?','answers':[{'answer':'Yes'},{'answer':'No'}]}"),
                node("2", "{'_id':'site','type':1,'question':'Site'}")));
        // This Tree is not part of roots; all the changes it makes show up in roots.
        Tree tree = new Tree("0");

        tree.addChildAtLevel(node("1.1", "{'_id':'noise','type':2,'question':'Noise?','answers':[{'answer':'Loud','parentId':'pump'}]}"), roots, "pump");
        tree.addChildAtLevelMultiSelection(node("1.2", "{'_id':'leak','type':0,'question':'Leak seen at pump'}"), roots, "pump");
        tree.addChildAtLevel(node("1.1.1", "{'_id':'db','type':1,'question':'Level in dB'}"), roots, "noise");
        // The node at level 1.1 reports 1 as its parent level.
        assertEquals("1", roots.get(0).getChildren().get(0).getParentLevelNumber());
        assertEquals(List.of("pump", "noise", "db", "leak", "site"), linear(roots));

        // a single-choice question keeps one sub-question: a new one replaces the others
        tree.addChildAtLevel(node("1.3", "{'_id':'temp','type':1,'question':'Temperature'}"), roots, "pump");
        // noise, db and leak are all gone, even though leak was added through the multi-selection
        // call.
        assertEquals(List.of("pump", "temp", "site"), linear(roots));

        // the answer's sub-questions go when the answer is taken back: by their answers' parent id,
        // and types 0, 8 and 13 by their question text
        tree.addChildAtLevelMultiSelection(node("1.4", "{'_id':'noise','type':2,'question':'Noise?','answers':[{'answer':'Loud','parentId':'PUMP'}]}"), roots, "pump");
        tree.addChildAtLevelMultiSelection(node("1.5", "{'_id':'leak','type':0,'question':'Leak seen at pump'}"), roots, "pump");
        assertEquals(List.of("pump", "temp", "noise", "leak", "site"), linear(roots));
        tree.removeChildByAnswer(roots, "pump");
        assertEquals(List.of("pump", "temp", "site"), linear(roots));

        // deleteChild takes a level string, 1.3 for temp here, not an id.
        roots.get(0).deleteChild("1.3");
        // addChildren and clearChildren work on a node directly, with no id lookup.
        roots.get(1).addChildren(node("2.1", "{'_id':'gps','type':9,'question':'Address'}"));
        assertEquals(List.of("pump", "site", "gps"), linear(roots));
        roots.get(1).clearChildren();
        assertEquals(List.of("pump", "site"), linear(roots));
    }

    @Test
    public void answersSelectionsDraftsAndSubmittedAnswersGoToTheQuestionWithTheId() {
        List<Tree> roots = new ArrayList<>(List.of(node("1", "{'_id':'pump','type':2,'question':'Pump running?','answers':[{'answer':'Yes'},{'answer':'No'}]}")));
        Tree tree = new Tree("0");
        tree.addChildAtLevel(node("1.1", "{'_id':'parts','type':2,'question':'Parts','answers':[{'answer':'Seal'},{'answer':'Filter'},{'answer':'Valve'}]}"), roots, "pump");
        tree.addChildAtLevel(node("1.1.1", "{'_id':'serial','type':1,'question':'Serial'}"), roots, "parts");

        // The question with id serial sits two levels below pump and is still found by id.
        tree.setAnswerAtLevel("FX20-0042", roots, "serial");
        assertEquals("FX20-0042", data(roots, 0, 0, 0).answer);
        ArrayList<Answers> chosen = GSON.fromJson("[{'answer':'Seal'}]", new TypeToken<ArrayList<Answers>>() {
        }.getType());
        tree.setAnswers(chosen, roots, "serial");
        // An identity check: the list that was passed in is the one stored.
        assertTrue(data(roots, 0, 0, 0).answers == chosen);

        // multiple choice: each pick adds to the selection
        List<Answers> parts = data(roots, 0, 0).getAnswers();
        // An answer is picked by the hashCode of the Answers object in the question's own list.
        tree.setMultipleChildSelected(roots, parts.get(0).hashCode(), "parts");
        tree.setMultipleChildSelected(roots, parts.get(2).hashCode(), "parts");
        assertEquals(List.of(true, false, true), List.of(parts.get(0).isSelected(), parts.get(1).isSelected(), parts.get(2).isSelected()));

        // single choice: one answer stays selected, and a change of answer drops the old answer's sub-questions
        List<Answers> pump = data(roots, 0).getAnswers();
        tree.setChildSelected(roots, pump.get(0).hashCode(), "pump");
        assertEquals(List.of(true, false), List.of(pump.get(0).isSelected(), pump.get(1).isSelected()));
        // After Yes is picked, parts and serial, added under pump earlier, are still listed.
        assertEquals(List.of("pump", "parts", "serial"), linear(roots));
        tree.setChildSelected(roots, pump.get(1).hashCode(), "pump");
        assertEquals(List.of(false, true), List.of(pump.get(0).isSelected(), pump.get(1).isSelected()));
        assertEquals(List.of("pump"), linear(roots));

        // The draft and the submitted answer set on pump appear in its Gson output as empty
        // objects under draft and mSubmittedAnswer.
        tree.setDraft(new MTemplatesRoot.Results.Draft(), roots, "pump");
        tree.setSubmittedAnswer(new MTemplatesRoot.Results.SubmittedAnswer(), roots, "pump");
        String sent = GSON.toJson(data(roots, 0));
        // sent doubles as the failure message, so a failed check prints the JSON.
        assertTrue(sent, sent.contains("\"draft\":{}") && sent.contains("\"mSubmittedAnswer\":{}"));
    }

    @Test
    public void filesAreAddedMergedUpdatedAndRemovedAtTheQuestionWithTheId() {
        List<Tree> roots = new ArrayList<>(List.of(node("1", "{'_id':'pump','type':2,'question':'Pump running?'}")));
        Tree tree = new Tree("0");
        tree.addChildAtLevel(node("1.1", "{'_id':'photos','type':3,'question':'Photos'}"), roots, "pump");
        Template photos = data(roots, 0, 0);

        MediaFile x = file("x.png");
        // x is the only file at first.
        tree.addFilesAtLevel(new ArrayList<>(List.of(x)), roots, "photos");
        MediaFile a = file("a.png");
        MediaFile b = file("b.png");
        // The appended files go in front in reverse order, so a and b added to x give b, a, x.
        tree.appendFilesAtLevel(new ArrayList<>(List.of(a, b)), roots, "photos");
        assertEquals(List.of("b.png", "a.png", "x.png"), filenames(photos));

        // the upload's reply names the stored file and its thumbnail
        tree.updateImageFileUrl("photos", "stored-a.png", "stored-a-thumb.png", a.getId(), false, roots);
        assertEquals("stored-a-thumb.png", a.getThumbNail());
        // The caption is also set on the file found by a's id.
        tree.updateImageComment("photos", "Intake side", a.getId(), roots);
        assertEquals("Intake side", a.getCaption());
        assertEquals(List.of("b.png", "stored-a.png", "x.png"), filenames(photos));

        // an annotated image is a new picture: it loses its stored name, so only its id finds it
        MediaFile drawn = new MediaFile();
        tree.updateImage("photos", drawn, b.getId(), roots);
        // A file can be removed by its stored name: STORED-A.PNG in capitals removes stored-a.png.
        tree.removeFileAtLevel("STORED-A.PNG", roots, "photos");
        assertEquals(List.of(b, x), photos.files);
        // b's id still finds the annotated file, which has no stored name.
        tree.removeFileAtLevel(b.getId(), roots, "photos");
        assertEquals(List.of(x), photos.files);
    }
}
