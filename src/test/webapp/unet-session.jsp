<%@ page import="telrenor.trustnet.app.UnetSession" %>
<% session.setAttribute("tn_key", "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8="); %>
<%= new UnetSession(request).getParameter("account") %>
