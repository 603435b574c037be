package stubserver;

/**
 * Test code's hand on the payment stand-in's top-up pages: the only way to make their pay pay.
 */
public class TopUpControl {

    /** From now on pay on a top-up page pays the order (true) or leaves it unpaid (false). */
    public static void setPaid(boolean paid) {
        PaymentRoutes.sPaid = paid;
    }
}
