/*
 * Holds a question tree in which each node may carry a Template and owns an ordered list of child
 * nodes, and edits that tree in place through recursive searches. Most edit methods take the list
 * of nodes to search and a template id, walk it depth-first, and act on a node whose data _id
 * equals that id. After a match they stop scanning that level and do not descend below the match.
 * preOrderTraversal flattens the data into linearData. The edit methods never touch linearData, so
 * a list flattened earlier does not show later edits.
 */
package com.milerex.fluidguy.model;

import android.util.Log;

import com.milerex.fluidguy.model.template.Answers;
import com.milerex.fluidguy.model.template.Template;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class Tree {

    private static final String TAG = Tree.class.getSimpleName();
    /**
     * Payload of this node. It may be null; the searches never match a node without data, and
     * preOrderTraversal adds nothing for it.
     */
    Template data;
    /**
     * Created empty by the constructor. setChildren stores the caller's list itself, so that list
     * is shared rather than copied.
     */
    List<Tree> children;
    /**
     * Written only by addChildren on the parent, using the parent's levelNumber at that moment;
     * later changes to the parent's number do not reach it.
     */
    String parentLevelNumber;
    String levelNumber;

    public Tree(String levelNumber) {
        this.levelNumber = levelNumber;
        children = new ArrayList<Tree>();
        linearData = new ArrayList<Object>();
    }

    /**
     * Marked transient, so serializers that honour the modifier leave it out and a restored node
     * can hold null here. preOrderTraversal recreates the list in that case, but getLinearData
     * returns the null.
     */
    private transient ArrayList<Object> linearData;

    public ArrayList<Object> getLinearData() {
        return linearData;
    }

    public Template getData() {
        return data;
    }

    public void setData(Template data) {
        this.data = data;
    }

    public String getLevelNumber() {
        return levelNumber;
    }

    public void setLevelNumber(String levelNumber) {
        this.levelNumber = levelNumber;
    }

    public List<Tree> getChildren() {
        return children;
    }

    public void setChildren(List<Tree> children) {
        this.children = children;
    }

    /**
     * Stamps the child with this node's levelNumber before adding it. A null argument is still
     * appended, and preOrderTraversal skips null entries.
     */
    public void addChildren(Tree tree) {
        if (tree != null)
            tree.setParentLevelNumber(this.levelNumber);
        this.children.add(tree);
    }

    public String getParentLevelNumber() {
        return parentLevelNumber;
    }

    public void setParentLevelNumber(String parentLevelNumber) {
        this.parentLevelNumber = parentLevelNumber;
    }

    /**
     * Removes only the first direct child whose levelNumber equals the argument; grandchildren are
     * not searched and children with a null number never match. Breaking right after remove(i)
     * keeps the loop off the shifted indices.
     */
    public void deleteChild(String levelNumber) {
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); i++) {
                if (this.children.get(i).getLevelNumber() != null && this.children.get(i).getLevelNumber().equals(levelNumber)) {
                    this.children.remove(i);
                    break;
                }
            }
        }
    }

    public void clearChildren() {
        this.children.clear();
    }

    /**
     * Appends data in pre-order (parent first, siblings in list order) to this instance's
     * linearData, not to the visited nodes. Example: roots [A(children B, C), D] give A, B, C, D.
     * The list is never cleared, so a second call lists every template again.
     */
    public void preOrderTraversal(List<Tree> rootNode) {
        if (rootNode == null) {
            return;
        }
        if (linearData == null) {
            linearData = new ArrayList<Object>();
        }
        for (int i = 0; i < rootNode.size(); i++) {
            if (rootNode.get(i) != null) {
                if (rootNode.get(i).getData() != null)
                    linearData.add(rootNode.get(i).getData());
                preOrderTraversal(rootNode.get(i).getChildren());
            }
        }

    }

    /**
     * Replaces the matching node's whole subtree with the single item: children are cleared first,
     * then item is added with its parent level number set. The break means the new item is not
     * searched in this call.
     */
    public void addChildAtLevel(Tree item, List<Tree> rootNode, String templateId) {
        if (rootNode == null) {
            return;
        }
        for (int i = 0; i < rootNode.size(); i++) {
            if (rootNode.get(i).getData() != null && rootNode.get(i).getData()._id != null && rootNode.get(i).getData()._id.equals(templateId)) {
                rootNode.get(i).getChildren().clear();
                rootNode.get(i).addChildren(item);

                break;
            }

            // Reached only for non-matching nodes. The call returns no result, so outer levels
            // keep scanning their later siblings, and a node with the same id in another branch is
            // changed too.
            addChildAtLevel(item, rootNode.get(i).getChildren(), templateId);
        }
    }

    /**
     * Unlike addChildAtLevel, this keeps the matching node's existing children and appends item
     * after them, so repeated calls add several children.
     */
    public void addChildAtLevelMultiSelection(Tree item, List<Tree> rootNode, String templateId) {
        if (rootNode == null) {
            return;
        }
        for (int i = 0; i < rootNode.size(); i++) {
            System.out.println("->" + rootNode.get(i).getLevelNumber());
            if (rootNode.get(i).getData() != null) {
                Log.d(TAG, "Sub qNo : " + rootNode.get(i).getData().sec_qsnumber);
                if (rootNode.get(i).getData()._id != null && rootNode.get(i).getData()._id.equals(templateId)) {
                    rootNode.get(i).addChildren(item);

                    break;
                }
            }

            addChildAtLevelMultiSelection(item, rootNode.get(i).getChildren(), templateId);

        }
    }

    public void removeChildByAnswer(List<Tree> rootNode, String templateId) {
        if (rootNode == null) {
            return;
        }

        // An explicit Iterator lets nodes be removed during the scan; a for-each loop over the
        // list would throw ConcurrentModificationException on removal.
        Iterator<Tree> itr = rootNode.iterator();
        Tree item;
        while (itr.hasNext()) {
            item = itr.next();
            // item is a Tree, so the Object overload of isValid is chosen, which is only a null
            // check.
            if (isValid(item) && item.getData() != null) {
                // Types 8, 0 and 13 are matched by question text, the rest by their answers' parent id
                if (item.getData().getType() == 8 || item.getData().getType() == 0 || item.getData().getType() == 13) {
                    // Substring test: any question text that contains templateId anywhere causes
                    // removal.
                    if (item.getData().getQuestion().contains(templateId)) {
                        itr.remove();
                    }
                } else if (item.getData().getAnswers() != null) {
                    // One answer with non-null text and a parentId equal to templateId, ignoring
                    // case, is enough. The break keeps itr.remove from running twice on one
                    // element, which would throw IllegalStateException.
                    for (Answers answer : item.getData().getAnswers()) {
                        if (answer.getAnswer() != null && answer.getParentId() != null && answer.getParentId().equalsIgnoreCase(templateId)) {
                            itr.remove();
                            break;
                        }
                    }
                }
            }

            // Runs even for a node that was just removed, so its detached subtree is pruned as
            // well. An IndexOutOfBoundsException from deeper levels is printed, and this level's
            // scan goes on.
            try {
                removeChildByAnswer(item.getChildren(), templateId);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Replaces the matching node's files with a new list of the given entries, so older entries
     * are dropped; the MediaFile objects stay shared with the caller. files must be non-null once
     * a match is found, since addAll(null) throws.
     */
    public void addFilesAtLevel(ArrayList<MediaFile> files, List<Tree> rootNode, String templateId) {
        if (rootNode == null) {
            return;
        }
        for (int i = 0; i < rootNode.size(); i++) {
            System.out.println("->" + rootNode.get(i).getLevelNumber());
            if (rootNode.get(i).getData() != null && rootNode.get(i).getData()._id != null && rootNode.get(i).getData()._id.equals(templateId)) {
                rootNode.get(i).getData().files = new ArrayList<MediaFile>();
                rootNode.get(i).getData().files.addAll(files);
                break;
            }

            addFilesAtLevel(files, rootNode.get(i).getChildren(), templateId);
        }
    }

    /**
     * Merges into the matching node's files by id. A known id only refreshes that entry's
     * filename, and only when the incoming filename is non-null. A new id is inserted at the
     * front: existing [A] and incoming [B, C] give [B, A], then [C, B, A]. Each lookup scans the
     * grown list, so two incoming entries with one id add a single entry.
     */
    public void appendFilesAtLevel(ArrayList<MediaFile> files, List<Tree> rootNode, String templateId) {
        if (rootNode == null || files == null) {
            return;
        }
        for (int i = 0; i < rootNode.size(); i++) {
            System.out.println("->" + rootNode.get(i).getLevelNumber());
            if (rootNode.get(i).getData() != null && rootNode.get(i).getData()._id != null && rootNode.get(i).getData()._id.equals(templateId)) {
                boolean exist;
                if (rootNode.get(i).getData().files == null)
                    rootNode.get(i).getData().files = new ArrayList<MediaFile>();
                for (int newIndex = 0; newIndex < files.size(); newIndex++) {
                    exist = false;
                    for (int oldIndex = 0; oldIndex < rootNode.get(i).getData().files.size(); oldIndex++) {
                        if (files.get(newIndex).getId().equals(rootNode.get(i).getData().files.get(oldIndex).getId())) {
                            if (files.get(newIndex).getFilename() != null)
                                rootNode.get(i).getData().files.get(oldIndex).setFilename(files.get(newIndex).getFilename());
                            exist = true;
                        }
                    }
                    if (!exist)
                        rootNode.get(i).getData().files.add(0, files.get(newIndex));
                }
                break;
            }

            appendFilesAtLevel(files, rootNode.get(i).getChildren(), templateId);
        }
    }

    /**
     * Sets filename and thumbnail on every file whose id equals uuid, not just the first, and sets
     * the in-progress flag to !isDataOld. A node without files gets an empty list, so afterwards
     * its list is non-null.
     */
    public void updateImageFileUrl(String templateId, String filename, String thumbnail, UUID uuid, boolean isDataOld, List<Tree> rootNode) {
        if (rootNode == null) {
            return;
        }
        for (int i = 0; i < rootNode.size(); i++) {
            System.out.println("->" + rootNode.get(i).getLevelNumber());
            if (rootNode.get(i).getData() != null && rootNode.get(i).getData()._id != null && rootNode.get(i).getData()._id.equals(templateId)) {
                rootNode.get(i).getData().setImageUploadInprogress(!isDataOld);
                if (rootNode.get(i).getData().files == null)
                    rootNode.get(i).getData().files = new ArrayList<MediaFile>();
                for (int j = 0; j < rootNode.get(i).getData().files.size(); j++) {
                    if (rootNode.get(i).getData().files.get(j).getId().equals(uuid)) {
                        rootNode.get(i).getData().files.get(j).setFilename(filename);
                        rootNode.get(i).getData().files.get(j).setThumbnail(thumbnail);
                    }

                }
                break;
            }

            updateImageFileUrl(templateId, filename, thumbnail, uuid, isDataOld, rootNode.get(i).getChildren());
        }
    }

    /**
     * Sets the uploaded flag on each file with that uuid. The in-progress flag is set to isDataOld
     * itself, the opposite of updateImageFileUrl. With isDataOld false, that method turns the flag
     * on and this one turns it off.
     */
    public void updateImageUploadStatus(String templateId, UUID uuid, boolean uploadCompleted, boolean isDataOld, List<Tree> rootNode) {
        if (rootNode == null)
            return;

        for (int i = 0; i < rootNode.size(); i++) {
            System.out.println("->" + rootNode.get(i).getLevelNumber());
            if (rootNode.get(i).getData() != null && rootNode.get(i).getData()._id != null && rootNode.get(i).getData()._id.equals(templateId)) {
                rootNode.get(i).getData().setImageUploadInprogress(isDataOld);
                if (rootNode.get(i).getData().files == null)
                    rootNode.get(i).getData().files = new ArrayList<MediaFile>();
                for (int j = 0; j < rootNode.get(i).getData().files.size(); j++) {
                    if (rootNode.get(i).getData().files.get(j).getId().equals(uuid)) {
                        rootNode.get(i).getData().files.get(j).setUploaded(uploadCompleted);
                    }
                }
                break;
            }

            updateImageUploadStatus(templateId, uuid, uploadCompleted, isDataOld, rootNode.get(i).getChildren());
        }
    }

    /**
     * Copies annotations, cache file and bitmap from mediaFile and sets localUri and filename to
     * null. Such an entry can then no longer be removed by the filename variant of
     * removeFileAtLevel.
     */
    public void updateImage(String templateId, MediaFile mediaFile, UUID uuid, List<Tree> rootNode) {
        if (rootNode == null || mediaFile == null) {
            return;
        }
        for (int i = 0; i < rootNode.size(); i++) {
            System.out.println("->" + rootNode.get(i).getLevelNumber());
            if (rootNode.get(i).getData() != null && rootNode.get(i).getData()._id != null && rootNode.get(i).getData()._id.equals(templateId)) {
                if (rootNode.get(i).getData().files == null)
                    rootNode.get(i).getData().files = new ArrayList<MediaFile>();
                for (int j = 0; j < rootNode.get(i).getData().files.size(); j++) {
                    if (rootNode.get(i).getData().files.get(j).getId().equals(uuid)) {
                        rootNode.get(i).getData().files.get(j).setAnnotations(mediaFile.getAnnotations());
                        rootNode.get(i).getData().files.get(j).setCacheFile(mediaFile.getCacheFile());
                        rootNode.get(i).getData().files.get(j).setLocalUri(null);
                        rootNode.get(i).getData().files.get(j).setFilename(null);
                        rootNode.get(i).getData().files.get(j).setBitmap(mediaFile.getBitmap());
                    }
                }
                break;
            }

            updateImage(templateId, mediaFile, uuid, rootNode.get(i).getChildren());
        }
    }

    public void updateImageComment(String templateId, String caption, UUID uuid, List<Tree> rootNode) {
        if (rootNode == null) {
            return;
        }
        for (int i = 0; i < rootNode.size(); i++) {
            System.out.println("->" + rootNode.get(i).getLevelNumber());
            if (rootNode.get(i).getData() != null && rootNode.get(i).getData()._id != null && rootNode.get(i).getData()._id.equals(templateId)) {
                if (rootNode.get(i).getData().files == null)
                    rootNode.get(i).getData().files = new ArrayList<MediaFile>();
                for (int j = 0; j < rootNode.get(i).getData().files.size(); j++) {
                    if (rootNode.get(i).getData().files.get(j).getId().equals(uuid)) {
                        rootNode.get(i).getData().files.get(j).setCaption(caption);
                        Log.d(TAG, "Comment updated");
                    }
                }
                break;
            }

            updateImageComment(templateId, caption, uuid, rootNode.get(i).getChildren());
        }
    }

    /**
     * Removes only the first file whose filename equals the argument, ignoring case. Files with a
     * null filename are skipped.
     */
    public void removeFileAtLevel(String filename, List<Tree> rootNode, String templateId) {
        if (rootNode == null) {
            return;
        }

        for (int i = 0; i < rootNode.size(); i++) {
            System.out.println("->" + rootNode.get(i).getLevelNumber());
            if (rootNode.get(i).getData() != null && rootNode.get(i).getData()._id != null && rootNode.get(i).getData()._id.equals(templateId)) {
                if (rootNode.get(i).getData().files != null && rootNode.get(i).getData().files.size() > 0)
                    for (int j = 0; j < rootNode.get(i).getData().files.size(); j++) {
                        if (rootNode.get(i).getData().files.get(j).getFilename() != null && rootNode.get(i).getData().files.get(j).getFilename().equalsIgnoreCase(filename)) {
                            rootNode.get(i).getData().files.remove(j);
                            break;
                        }
                    }
                break;
            }

            removeFileAtLevel(filename, rootNode.get(i).getChildren(), templateId);
        }
    }

    /**
     * Like the filename variant, but removes the first file whose non-null id equals the given
     * UUID.
     */
    public void removeFileAtLevel(UUID id, List<Tree> rootNode, String templateId) {
        if (rootNode == null) {
            return;
        }

        for (int i = 0; i < rootNode.size(); i++) {
            System.out.println("->" + rootNode.get(i).getLevelNumber());
            if (rootNode.get(i).getData() != null && rootNode.get(i).getData()._id != null && rootNode.get(i).getData()._id.equals(templateId)) {
                if (rootNode.get(i).getData().files != null && rootNode.get(i).getData().files.size() > 0)
                    for (int j = 0; j < rootNode.get(i).getData().files.size(); j++) {
                        if (rootNode.get(i).getData().files.get(j).getId() != null && rootNode.get(i).getData().files.get(j).getId().equals(id)) {
                            rootNode.get(i).getData().files.remove(j);
                            break;
                        }
                    }
                break;
            }

            removeFileAtLevel(id, rootNode.get(i).getChildren(), templateId);
        }
    }

    public void setAnswerAtLevel(String answer, List<Tree> rootNode, String templateId) {
        if (rootNode == null) {
            return;
        }

        for (int i = 0; i < rootNode.size(); i++) {
            System.out.println("->" + rootNode.get(i).getLevelNumber());
            if (rootNode.get(i).getData() != null && rootNode.get(i).getData()._id != null && rootNode.get(i).getData()._id.equals(templateId)) {
                rootNode.get(i).getData().answer = answer;
                break;
            }

            setAnswerAtLevel(answer, rootNode.get(i).getChildren(), templateId);
        }
    }

    /**
     * Stores the caller's list, not a copy, so later changes to it show up in the node's answers.
     */
    public void setAnswers(ArrayList<Answers> answers, List<Tree> rootNode, String templateId) {
        if (rootNode == null) {
            return;
        }
        for (int i = 0; i < rootNode.size(); i++) {
            System.out.println("->" + rootNode.get(i).getLevelNumber());
            if (rootNode.get(i).getData() != null && rootNode.get(i).getData()._id != null && rootNode.get(i).getData()._id.equals(templateId)) {
                rootNode.get(i).getData().answers = answers;
                break;
            }

            setAnswers(answers, rootNode.get(i).getChildren(), templateId);
        }

    }

    /**
     * Makes the answer whose hashCode equals hashCode the only selected one. If any answer was
     * already selected, the node's children are cleared first, even when the same answer is picked
     * again. Example: [a1 selected, a2] with a2's hash clears the children, sets a1 false and a2
     * true. The answers list must be non-null.
     */
    public void setChildSelected(List<Tree> rootNode, int hashCode, String templateId) {
        if (rootNode == null) {
            return;
        }

        for (int i = 0; i < rootNode.size(); i++) {
            System.out.println("->" + rootNode.get(i).getLevelNumber());
            if (rootNode.get(i).getData() != null && rootNode.get(i).getData() instanceof Template && rootNode.get(i).getData()._id != null && rootNode.get(i).getData()._id.equals(templateId)) {
                for (int j = 0; j < rootNode.get(i).getData().getAnswers().size(); j++) {

                    if (rootNode.get(i).getData().getAnswers().get(j).isSelected()) {
                        rootNode.get(i).getChildren().clear();
                    }
                    rootNode.get(i).getData().getAnswers().get(j).setSelected(rootNode.get(i).getData().getAnswers().get(j).hashCode() == hashCode ? true : false);

                }
            }

            // There is no break, so the search also enters the matching node's children, possibly
            // just cleared, and every later sibling.
            setChildSelected(rootNode.get(i).getChildren(), hashCode, templateId);
        }
    }

    public void setDraft(MTemplatesRoot.Results.Draft draft, List<Tree> rootNode, String templateId) {
        if (rootNode == null) {
            return;
        }
        for (int i = 0; i < rootNode.size(); i++) {
            System.out.println("->" + rootNode.get(i).getLevelNumber());
            if (rootNode.get(i).getData() != null && rootNode.get(i).getData()._id != null && rootNode.get(i).getData()._id.equals(templateId)) {
                rootNode.get(i).getData().setDraft(draft);
                break;
            }

            setDraft(draft, rootNode.get(i).getChildren(), templateId);
        }
    }


    public void setSubmittedAnswer(MTemplatesRoot.Results.SubmittedAnswer submittedAnswer, List<Tree> rootNode, String templateId) {
        if (rootNode == null) {
            return;
        }
        for (int i = 0; i < rootNode.size(); i++) {
            System.out.println("->" + rootNode.get(i).getLevelNumber());
            if (rootNode.get(i).getData() != null && rootNode.get(i).getData()._id != null && rootNode.get(i).getData()._id.equals(templateId)) {
                rootNode.get(i).getData().setmSubmittedAnswer(submittedAnswer);
                break;
            }

            setSubmittedAnswer(submittedAnswer, rootNode.get(i).getChildren(), templateId);
        }
    }

    /**
     * Only ever selects: no other answer is deselected and the children are kept, so selections
     * build up across calls.
     */
    public void setMultipleChildSelected(List<Tree> rootNode, int hashCode, String templateId) {
        if (rootNode == null) {
            return;
        }

        for (int i = 0; i < rootNode.size(); i++) {
            System.out.println("->" + rootNode.get(i).getLevelNumber());
            if (rootNode.get(i).getData() != null && rootNode.get(i).getData() instanceof Template && rootNode.get(i).getData()._id != null && rootNode.get(i).getData()._id.equals(templateId)) {
                for (int j = 0; j < rootNode.get(i).getData().getAnswers().size(); j++) {
                    if (rootNode.get(i).getData().getAnswers().get(j).hashCode() == hashCode) {
                        rootNode.get(i).getData().getAnswers().get(j).setSelected(true);
                    }
                }
            }

            setMultipleChildSelected(rootNode.get(i).getChildren(), hashCode, templateId);
        }
    }

    /**
     * True only for a non-null string that is not empty after trim, so "  " is invalid.
     */
    public Boolean isValid(String string) {
        if (string != null) {
            return !string.trim().equalsIgnoreCase("");
        } else {
            return false;
        }
    }

    /**
     * True only for a non-null list with at least one element.
     */
    public Boolean isValid(List list) {
        if (list != null) {
            return list.size() > 0;
        } else {
            return false;
        }
    }

    public Boolean isValid(Object o) {
        return o != null;
    }

}
