/*
 * Exposes Vietnamese texts for the secure card fields and payment status screens as one static
 * SecureFieldsStrings built at class load.
 */
package cz.zendavan.sdk.i18n.vi;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class VietnameseStrings {
    /**
     * Entries are matched by position only, so inserting or dropping one shifts every later label,
     * error and dialog text.
     */
    public static final SecureFieldsStrings strings = new SecureFieldsStrings(
        "Số thẻ",
        "Ngày hết hạn",
        "CVV",
        "Họ và tên",
        "Số thẻ",
        "MM/NN",
        "CVV",
        "Họ và tên",
        "Số thẻ không hợp lệ",
        "Tháng không hợp lệ",
        "Thẻ đã hết hạn",
        "Họ và tên là bắt buộc",
        "Thanh toán",
        "...",
        "Đã thanh toán",
        "Đã ủy quyền",
        "Đang xử lý",
        "Đang xử lý thanh toán\u2026",
        "Xác thực thanh toán bị từ chối",
        "Xác thực thanh toán đã bị hủy",
        "Xác thực thanh toán đã hết thời gian",
        "Thanh toán đã bị hủy",
        "Xác minh danh tính",
        "Ngân hàng của bạn yêu cầu xác nhận thanh toán. Mã một lần đã được gửi đến liên hệ đã đăng ký của bạn.",
        "Mã một lần",
        "Xác nhận",
        "Hủy",
        "\u26A0 CHẾ ĐỘ DEV \u2014 Mock 3DS"
    );
}
