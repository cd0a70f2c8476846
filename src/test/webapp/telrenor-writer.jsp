<%@ page import="java.io.PrintWriter,telrenor.trustnet.app.TelrenorWriter" %>
<% TelrenorWriter tw = new TelrenorWriter(request, new PrintWriter(out));
   tw.println("account=1234");
   tw.encrypt(); %>
