/*
 * Turns the base server address cached in SessionPrefs into the full set of endpoint addresses the
 * app calls, kept as public static strings. A single static method, initUrls, reads the base once
 * and derives apiUrl from it. It then joins fixed path pieces onto apiUrl, or onto a value it has
 * already built, so the order of assignments inside it matters. The fields are process-wide shared
 * state with no locking, so a thread reading them while initUrls runs can see a mix of old and new
 * addresses.
 */
package com.velnerel.itm.config;

import com.velnerel.itm.data.prefs.SessionPrefs;

/**
 * Holds every endpoint as a static string built from the session base URL. Each field is null
 * until initUrls runs. Java strings are built once, so a later change to cachedValue has no effect
 * until initUrls is called again.
 */
public class ApiUrls {
    /**
     * The only value taken straight from SessionPrefs; it is used exactly as cached, with no
     * trimming or format check, and every other field is built from it.
     */
    public static String serverUrl;
    public static String apiUrl;
    public static String loginUrl;
    public static String autoLoginUrl;
    public static String jxDashboardUrl;
    public static String adminDashboardUrl;
    public static String requestableDevicesUrl;
    public static String deviceListUrl;
    public static String deviceInfoUrl;
    /**
     * Holds deviceInfoUrl plus a trailing "/", so a path segment can be appended; initUrls builds
     * it from deviceInfoUrl, which keeps the two in step.
     */
    public static String deviceInfoPrefixUrl;
    public static String deviceAuditsInitUrl;
    public static String deviceAuditUploadImageUrl;
    public static String deviceAuditsCommonDataUrl;
    public static String deviceAuditsSubmitUrl;
    public static String deviceAuditsDeleteUrl;
    public static String resetPasswordUrl;
    public static String forgotPasswordUrl;
    public static String validateCodeUrl;
    public static String updatePasswordByCodeUrl;
    public static String assignedDevicesUrl;
    public static String assignedLicensesUrl;
    public static String documentsUrl;
    public static String assignedConsumablesUrl;
    public static String assignedComponentsUrl;
    public static String assignedUserHistoryUrl;
    public static String assignedAccessoriesUrl;
    public static String deviceCommonDataUrl;
    public static String userProfileUrl;
    public static String deviceCheckinUrl;
    public static String deviceCheckoutUrl;
    public static String allUserDropdownUrl;
    public static String supplierDropdownUrl;
    public static String apiPriceDropdownUrl;
    public static String statusBoardUrl;
    public static String itamStatusBoardUrl;
    public static String customFieldsUrl;
    public static String procurementListUrl;
    public static String procurementApproverInfoUrl;
    public static String getSupplierUrl;
    public static String approverCommonDataUrl;
    public static String approverConditionUrl;
    public static String procurementApprovalChartsUrl;
    public static String procurementApproveRequestUrl;
    public static String editProfileUrl;
    public static String removeImageUrl;
    public static String deviceEditImageUrl;
    public static String deviceUpdateUrl;
    public static String deviceDetailUrl;
    public static String deviceResaleUrl;
    public static String restoreSoldDeviceUrl;
    public static String ticketListsUrl;
    public static String deviceAddUrl;
    public static String deviceModelsUrl;
    public static String statusLabelUrl;
    public static String invoiceByQueryUrl;
    public static String requestDeviceUrl;
    public static String leaseByQueryUrl;
    public static String ticketTimelineUrl;
    public static String ticketStaringUrl;
    public static String defaultCurrencyUrl;
    public static String ticketsInitUrl;
    public static String ticketDepartmentsUrl;
    public static String deviceDropdownUrl;
    public static String problemCategoriesByDeptUrl;
    public static String problemTypesByStatusUrl;
    public static String createTicketByUserUrl;
    public static String problemCategoryCommonDataUrl;
    public static String updateTicketStatusUrl;
    public static String ticketUsersToAssignUrl;
    public static String addAttachmentUrl;
    public static String removeAttachmentUrl;
    public static String assignToUrl;
    public static String selfAssignUrl;
    public static String userByQueryUrl;
    public static String createTicketUrl;
    public static String addCommentUrl;
    public static String deleteTicketUrl;
    public static String spamTicketUrl;
    public static String transferTicketUrl;
    public static String deleteDeviceUrl;
    public static String updateMasterCcUrl;
    public static String transferDataUrl;
    public static String reopenTicketUrl;
    public static String ticketConfigUrl;
    public static String changeCreatorUrl;
    public static String updateAppPlatformUrl;
    public static String attachmentDeleteUrl;
    public static String serviceTicketFilterOptionsUrl;
    public static String departmentsByCompanyUrl;
    public static String bulkCheckinDataUrl;
    public static String bulkCheckoutDataUrl;
    public static String bulkTransferDataUrl;
    public static String bulkCheckoutUrl;
    public static String bulkCheckinUrl;
    public static String bulkTransferUrl;
    public static String bulkTransferListUrl;
    public static String bulkTransferDeviceListUrl;

    /**
     * Every value derives from serverUrl through apiUrl. For example, a cachedValue of "X" gives
     * apiUrl "X/api" and loginUrl "X/api/login". A cachedValue ending in "/" gives "X//api", and a
     * null one gives "null/api".
     */
    public static void initUrls(){
        // The base is read at call time, so whatever cachedValue holds at the moment of the call
        // is what every field is built from.
        serverUrl=SessionPrefs.getInstance().cachedValue;
        // apiUrl must be assigned before any line that reads it. If a later assignment moved above
        // this one, the first call would build from null and give values such as "null/login", and
        // later calls would build from the previous base.
        apiUrl=serverUrl+"/api";
        loginUrl=apiUrl+"/login";
        autoLoginUrl=apiUrl+"/auto-login";

        String dashboardUrl=apiUrl+"/dashboard";
        jxDashboardUrl=apiUrl+"/v2/jx-dashboard";
        adminDashboardUrl=apiUrl+"/v2/jx-admin-dashboard";
        requestableDevicesUrl=apiUrl+"/jx-requestable-device";
        deviceListUrl=apiUrl+"/ajax-device-list";
        deviceInfoUrl=apiUrl+"/device-info";
        // With base X this gives "X/api/device-info/"; appending a segment such as 7 gives
        // "X/api/device-info/7".
        deviceInfoPrefixUrl=deviceInfoUrl+"/";

        String deviceAuditsListUrl=apiUrl+"/device-audits-list";
        deviceAuditsInitUrl=apiUrl+"/device-audits/init";
        deviceAuditUploadImageUrl=apiUrl+"/device-audits/upload-image";
        deviceAuditsCommonDataUrl=apiUrl+"/device-audits/common-data";
        // The submit and delete audit paths end in "/", unlike init and common-data, leaving room
        // for a further segment: with base X, appending 12 gives "X/api/device-audits/submit/12".
        deviceAuditsSubmitUrl=apiUrl+"/device-audits/submit/";
        deviceAuditsDeleteUrl=apiUrl+"/device-audits/delete/";

        resetPasswordUrl=apiUrl+"/reset-password";
        forgotPasswordUrl=apiUrl+"/forgot-password";
        // Both code-based password steps sit under forgotPasswordUrl, so changing that path also
        // moves these two; with base X this gives "X/api/forgot-password/validate-code".
        validateCodeUrl=forgotPasswordUrl+"/validate-code";
        updatePasswordByCodeUrl=forgotPasswordUrl+"/update-password-by-code";

        // The per-user lists share the "/v2/user/" path, but only some of them carry the "jx-"
        // prefix, so the names cannot be produced from one pattern.
        assignedDevicesUrl=apiUrl+"/v2/user/jx-assigned-devices";
        assignedLicensesUrl=apiUrl+"/v2/user/jx-assigned-licenses";
        documentsUrl=apiUrl+"/v2/user/jx-documents";
        assignedConsumablesUrl=apiUrl+"/v2/user/jx-assigned-consumables";
        assignedComponentsUrl=apiUrl+"/v2/user/jx-assigned-components";
        assignedUserHistoryUrl=apiUrl+"/v2/user/assigned-user-history";
        assignedAccessoriesUrl=apiUrl+"/v2/user/jx-assigned-accessories";

        deviceCommonDataUrl=apiUrl+"/device-common-data";
        String userCommonDataUrl=apiUrl+"/user/get-common-data";
        userProfileUrl=apiUrl+"/user/get-profile/";

        deviceCheckinUrl=apiUrl+"/device-checkin";
        deviceCheckoutUrl=apiUrl+"/device-checkout";
        allUserDropdownUrl=apiUrl+"/all-user-dropdown-list";
        supplierDropdownUrl=apiUrl+"/supplier-dropdown-list";
        apiPriceDropdownUrl=apiUrl+"/api-price-dropdown-list";

        statusBoardUrl=apiUrl+"/status-board";
        itamStatusBoardUrl=apiUrl+"/itam-status-board";

        // Several values join a fixed path with a separate "/" literal; the result ends in "/"
        // just like a single literal would, e.g. "X/api/getCustomFieldsByModel/" for base X.
        customFieldsUrl=apiUrl+"/getCustomFieldsByModel"+"/";

        procurementListUrl=apiUrl+"/procurement-ajax-list";
        procurementApproverInfoUrl=apiUrl+"/procurement-ajax-approver-info"+"/";
        getSupplierUrl=apiUrl+"/get-supplier"+"/";
        approverCommonDataUrl=apiUrl+"/approver-common-data";
        approverConditionUrl=apiUrl+"/approver-condition"+"/";
        procurementApprovalChartsUrl=apiUrl+"/procurement-ajax-approvalcharts"+"/";
        procurementApproveRequestUrl=apiUrl+"/procurement-ajax-approve-request"+"/";

        editProfileUrl=apiUrl+"/editprofile";
        removeImageUrl=apiUrl+"/remove-image"+"/";

        deviceEditImageUrl=apiUrl+"/device-edit-image"+"/";
        deviceUpdateUrl=apiUrl+"/device-update"+"/";
        deviceDetailUrl=apiUrl+"/device-detail"+"/";
        deviceResaleUrl=apiUrl+"/device/resale";
        restoreSoldDeviceUrl=apiUrl+"/device/restore_sold_device"+"/";

        // Ticket paths mix the plural "/v2/tickets/" and singular "/v2/ticket/" prefixes; each
        // string has to match its server path exactly, so the two prefixes cannot be swapped.
        ticketListsUrl=apiUrl+"/v2/tickets/ajax-lists";
        deviceAddUrl=apiUrl+"/device-add";
        deviceModelsUrl=apiUrl+"/device-models";
        statusLabelUrl=apiUrl+"/ajax-status-label";

        invoiceByQueryUrl=apiUrl+"/getInvoiceByQueryForApp";
        requestDeviceUrl=apiUrl+"/request-device"+"/";
        leaseByQueryUrl=apiUrl+"/getLeaseByQueryForApp";


        ticketTimelineUrl=apiUrl+"/v2/ticket/get_timeline";
        ticketStaringUrl=apiUrl+"/v2/ticket/staring";
        defaultCurrencyUrl=apiUrl+"/default-currency";

        ticketsInitUrl=apiUrl+"/v2/tickets/init";
        ticketDepartmentsUrl=apiUrl+"/v2/tickets/departments";
        deviceDropdownUrl=apiUrl+"/v2/getDeviceForDropDown";
        problemCategoriesByDeptUrl=apiUrl+"/v2/tickets/problem-categories/by-dept"+"/";
        problemTypesByStatusUrl=apiUrl+"/v2/tickets/problem-types/st"+"/";

        createTicketByUserUrl=apiUrl+"/v2/tickets/create-by-user";

        problemCategoryCommonDataUrl=apiUrl+"/v2/problem-category/common-data";
        updateTicketStatusUrl=apiUrl+"/v2/ticket/update_status";
        ticketUsersToAssignUrl=apiUrl+"/v2/ticket/get_users_to_assign"+"/";
        addAttachmentUrl=apiUrl+"/v2/ticket/attachment/add";
        removeAttachmentUrl=apiUrl+"/v2/ticket/attachment/remove";
        assignToUrl=apiUrl+"/v2/ticket/assign_to";
        selfAssignUrl=apiUrl+"/v2/ticket/self_assign";

        userByQueryUrl=apiUrl+"/v2/getUserByQuery";
        createTicketUrl=apiUrl+"/v2/tickets/create";
        addCommentUrl=apiUrl+"/v2/ticket/add_comment";
        deleteTicketUrl=apiUrl+"/v2/ticket/delete";
        spamTicketUrl=apiUrl+"/v2/ticket/spam";
        transferTicketUrl=apiUrl+"/v2/ticket/transfer";
        deleteDeviceUrl=apiUrl+"/v2/device/delete"+"/";
        updateMasterCcUrl=apiUrl+"/v2/tickets/update-master-cc"+"/";
        transferDataUrl=apiUrl+"/v2/ticket/get-data-for-transfer"+"/";

        reopenTicketUrl=apiUrl+"/v2/ticket/reopen";
        ticketConfigUrl=apiUrl+"/v2/ticket/config";
        changeCreatorUrl=apiUrl+"/v2/ticket/change_creator";
        // The version segment belongs to each literal rather than to apiUrl, which is why some
        // paths here have "/v2" and others, such as update-app-platform, do not.
        updateAppPlatformUrl=apiUrl+"/update-app-platform";
        attachmentDeleteUrl=apiUrl+"/v2/attachment_delete";
        serviceTicketFilterOptionsUrl=apiUrl+"/v2/service-tickets/filter-options";
        // This literal ends in "/" itself instead of through a separate "/" piece; both forms
        // produce the same kind of value.
        departmentsByCompanyUrl=apiUrl+"/v2/departments/by-company/privilage/";
        bulkCheckinDataUrl=apiUrl+"/v2/check-bulk-checkin-data";
        bulkCheckoutDataUrl=apiUrl+"/v2/check-bulk-checkout-data";
        bulkTransferDataUrl=apiUrl+"/v2/check-bulk-transfer-data";
        bulkCheckoutUrl=apiUrl+"/v2/bulk-checkout";
        bulkCheckinUrl=apiUrl+"/v2/bulk-checkin";
        bulkTransferUrl=apiUrl+"/v2/bulk-transfer";
        bulkTransferListUrl=apiUrl+"/v2/bulk-transfer-list";
        // Within the bulk group only this value ends in "/"; the other bulk addresses end without
        // a slash.
        bulkTransferDeviceListUrl=apiUrl+"/v2/bulk-transfer-device-list"+"/";
    }
}
