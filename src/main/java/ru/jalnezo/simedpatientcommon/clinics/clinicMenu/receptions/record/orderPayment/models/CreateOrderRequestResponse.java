package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.models;

/**
 * Ответ на создание счёта (create_order_at_guid, create_order_at_idr): договор (HTML) и счёт со
 * ссылкой на страницу оплаты. Пустой ответ — оплата недоступна.
 */
public class CreateOrderRequestResponse {
    public OrderDocument document;
    public Order order;

    /**
     * Договор на оказание услуг.
     */
    public static class OrderDocument {
        public String title;
        public String content;
    }

    /**
     * Счёт на оплату.
     */
    public static class Order {
        public String orderNumber;
        public String orderDate;
        public Double orderSum;
        public boolean paymentStatus;
        public String paymentUrl;
    }
}
