/*
 * Groups six static nested row types used by the procurement screens. Each constructor stores
 * strings in final fields and the getters return them, so a row never changes after creation.
 * ProcureItem2 extends ProcureItem, only reordering the constructor arguments and adding two
 * getters under other names, so both fit a List<ProcureItem>. As every parameter is a String,
 * correctness depends on callers passing values in the declared order.
 */
package com.velnerel.itm.ProcurementsPages;

/**
 * The rows the procurement screens build from the server's replies. Every value stays the text the
 * reply held (absent values arrive as "null").
 */
public class ProcurementModels {

    /**
     * One procurement request of the list, in the list reply's field order.
     */
    public static class Procurement {
        /**
         * Fourteen final fields; priority, status, pab and approvalRequired stay raw text, so
         * screens compare them as strings.
         */
        private final String id, procureTag, creatorName, title, depName, ccName, priority, status, pab,
                inchargeName, approvalRequired, createdAt, updatedAt, deadline;

        /**
         * Values go in the list reply's order; createdAt, updatedAt and deadline are the last
         * three, and since all are Strings a swapped date compiles silently.
         */
        public Procurement(String id, String procureTag, String creatorName, String title, String depName,
                           String ccName, String priority, String status, String pab, String inchargeName,
                           String approvalRequired, String createdAt, String updatedAt, String deadline) {
            this.id = id;
            this.procureTag = procureTag;
            this.creatorName = creatorName;
            this.title = title;
            this.depName = depName;
            this.ccName = ccName;
            this.priority = priority;
            this.status = status;
            this.pab = pab;
            this.inchargeName = inchargeName;
            this.approvalRequired = approvalRequired;
            this.createdAt = createdAt;
            this.updatedAt = updatedAt;
            this.deadline = deadline;
        }

        public String getId() {
            return id;
        }

        public String getProcureTag() {
            return procureTag;
        }

        public String getCreatorName() {
            return creatorName;
        }

        public String getTitle() {
            return title;
        }

        public String getDepName() {
            return depName;
        }

        public String getCcName() {
            return ccName;
        }

        public String getPriority() {
            return priority;
        }

        public String getStatus() {
            return status;
        }

        public String getPab() {
            return pab;
        }

        public String getInchargeName() {
            return inchargeName;
        }

        public String getApprovalRequired() {
            return approvalRequired;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public String getDeadline() {
            return deadline;
        }
    }

    /**
     * One change of the history tab: who, what (HTML) and when.
     */
    public static class HistoryEntry {
        /**
         * changeInfo holds HTML, so if it is shown as plain text its tags appear literally.
         */
        private final String username, changeInfo, time;

        public HistoryEntry(String username, String changeInfo, String time) {
            this.username = username;
            this.changeInfo = changeInfo;
            this.time = time;
        }

        public String getUsername() {
            return username;
        }

        public String getChangeInfo() {
            return changeInfo;
        }

        public String getTime() {
            return time;
        }
    }

    /**
     * One line item of a procurement (product_info.items).
     */
    public static class ProcureItem {
        /**
         * quantity and prId stay text; no arithmetic or parsing happens here.
         */
        private final String itemName, quantity, unitName, prId, id;

        public ProcureItem(String itemName, String quantity, String unitName, String prId, String id) {
            this.itemName = itemName;
            this.quantity = quantity;
            this.unitName = unitName;
            this.prId = prId;
            this.id = id;
        }

        public String getItemName() {
            return itemName;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getUnitName() {
            return unitName;
        }

        public String getPrId() {
            return prId;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * The same line item as ProcureItem, built with the id first; its fifth value is the item's
     * pr_id.
     */
    public static class ProcureItem2 extends ProcureItem {

        /**
         * Moves id to the front and hands the rest to ProcureItem in its order: new
         * ProcureItem2("7", "Cable", "3", "m", "12") gives getId() "7", getItemName() "Cable",
         * getQuantity() "3", getUnitName() "m" and getPrId() "12".
         */
        public ProcureItem2(String id, String itemName, String requiredQuantity, String unitName, String prId) {
            super(itemName, requiredQuantity, unitName, prId, id);
        }

        /**
         * Returns the same string as getQuantity, the third constructor value.
         */
        public String getRequiredQuantity() {
            return getQuantity();
        }

        /**
         * Returns the fifth constructor value, stored in the inherited prId field, so getPrId
         * gives the same string.
         */
        public String getPerItemValue() {
            return getPrId();
        }
    }

    /**
     * One supplier's quotation: approvedQuote is po_approved_quotate, position is "1" to "3".
     */
    public static class SupplierQuotation {
        private final String name, approvedQuote, notes, position, attachFile;

        public SupplierQuotation(String name, String approvedQuote, String notes, String position, String attachFile) {
            this.name = name;
            this.approvedQuote = approvedQuote;
            this.notes = notes;
            // position is kept as text and no range check is made here, so a value outside "1" to
            // "3" is stored as is.
            this.position = position;
            this.attachFile = attachFile;
        }

        public String getName() {
            return name;
        }

        /**
         * approvedQuote keeps the text of po_approved_quotate; it is not parsed as a number or a
         * flag.
         */
        public String getApprovedQuote() {
            return approvedQuote;
        }

        public String getNotes() {
            return notes;
        }

        public String getPosition() {
            return position;
        }

        public String getAttachFile() {
            // attachFile is the attachment text as the reply gave it; no file is opened here.
            return attachFile;
        }
    }

    /**
     * One approver row, fed with (id, comments, approve_status, approval_status, approver_name,
     * updated_date_format, user_id).
     */
    public static class ApproverInfo {
        /**
         * Field names do not match the reply keys that feed them: approvalMessage holds comments,
         * approvalComment holds approve_status, approvalStatus holds approval_status, approvalName
         * holds approver_name and approvalDate holds updated_date_format.
         */
        private final String approvalId, approvalMessage, approvalComment, approvalStatus, approvalName,
                approvalDate, userId;

        /**
         * Stores arguments by position only, so passing reply values in the listed order gives the
         * mapping above, with id in approvalId and user_id last, in userId.
         */
        public ApproverInfo(String approvalId, String approvalMessage, String approvalComment, String approvalStatus,
                            String approvalName, String approvalDate, String userId) {
            this.approvalId = approvalId;
            this.approvalMessage = approvalMessage;
            this.approvalComment = approvalComment;
            this.approvalStatus = approvalStatus;
            this.approvalName = approvalName;
            this.approvalDate = approvalDate;
            this.userId = userId;
        }

        public String getApprovalId() {
            return approvalId;
        }

        public String getApprovalMessage() {
            return approvalMessage;
        }

        public String getApprovalComment() {
            return approvalComment;
        }

        public String getApprovalStatus() {
            return approvalStatus;
        }

        public String getApprovalName() {
            return approvalName;
        }

        public String getApprovalDate() {
            return approvalDate;
        }

        public String getUserId() {
            return userId;
        }
    }
}
