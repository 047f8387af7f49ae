package standin;

/** Stand-in: starts every stand-in server the app talks to (ticketing backend with its feeds and payment page, SDK server). */
public final class StandIns {

  private StandIns() {}

  public static void start() {
    TicketingServer.start();
    TicketingPayment.start();
    FlightdeckServer.start();
  }
}
