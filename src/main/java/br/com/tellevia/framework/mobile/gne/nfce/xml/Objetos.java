/*
 * Hands out one shared, lazily created object per integer code, so every caller asking for the
 * same code works on the same instance and sees the same data. getInstance maps each code to its
 * own static field: the first request builds the object and stores it there, and later requests
 * return that stored object. The shared field obj receives whatever getInstance last resolved.
 * Apart from renovarGsDanfe, which replaces the object behind code 42 with a fresh one, nothing in
 * this class ever clears or replaces a cached instance once it is built.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlAvisoServ;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlIde;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlInfIntermed;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlNfce;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlTransp;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AC;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AL;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AM;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AP;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.BA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CideAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsAliqAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsNtAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsOutrAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsQtdeAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsSnAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsStAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CombAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ConfiguracaoAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.DF;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ES;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXMLContingencia;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXMlInutilizacao;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXmlCancelamento;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Email;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.EmitAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.EnderEmitAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.GO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms00Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms10Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms20Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms30Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms40Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms51Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms60Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms70Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms90Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsPartAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn101Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn102Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn201Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn202Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn500Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn900Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsStAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.InfRespTecAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IssQnAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.LeiImposto;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MG;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MT;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MedAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MsgPromocional;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.NT;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PB;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PI;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PR;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PROCREF;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisAliqAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisNtAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisOutrAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisQtdeAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisSnAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisStAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ProdAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RJ;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RN;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RR;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SC;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SP;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.TO;

public class Objetos {
	/**
	 * Holds the result of the most recent getInstance or renovarGsDanfe call. Because getInstance
	 * returns this field rather than a local value, a call whose code matches no case returns
	 * whatever object the previous call left here, or null if there has been no call yet.
	 */
	static Object obj;

	/**
	 * Each field below starts as null and is filled on the first getInstance request for its code.
	 * It then keeps that same instance for the life of the class, so any values a caller set on it
	 * remain visible to later callers of the same code.
	 */
	static Aux_XmlNfce o_n = null;
	
	static Aux_XmlIde o_i = null;
	static EmitAuxiliar o_em = null;
	static EnderEmitAuxiliar o_endem = null;
	static ProdAuxiliar o_p = null;
	static MedAuxiliar o_med = null;
	static CombAuxiliar o_comb = null;
	static CideAuxiliar o_cide = null;
	static IssQnAuxiliar o_qn = null;

	/**
	 * Cached for code 74. It is built with the plain conditional assignment, which caches it
	 * exactly like the parenthesized form used by most other cases.
	 */
	static Op_XmlAuxiliar op_xmlAuxi = null;

	static Icms00Auxiliar o_00 = null;
	static Icms10Auxiliar o_10 = null;
	static Icms20Auxiliar o_20 = null;
	static Icms30Auxiliar o_30 = null;
	static Icms40Auxiliar o_40 = null;
	static Icms51Auxiliar o_51 = null;
	static Icms60Auxiliar o_60 = null;
	static Icms70Auxiliar o_70 = null;
	static Icms90Auxiliar o_90 = null;
	static IcmsStAuxiliar o_sst = null;
	static IcmsPartAuxiliar o_part = null;
	static IcmsSn101Auxiliar o_101 = null;
	static IcmsSn102Auxiliar o_102 = null;
	static IcmsSn201Auxiliar o_201 = null;
	static IcmsSn202Auxiliar o_202 = null;
	static IcmsSn500Auxiliar o_500 = null;
	static IcmsSn900Auxiliar o_900 = null;
	static PisNtAuxiliar o_nt = null;
	/**
	 * Served under code 75, separately from o_nt, which code 18 fills. The two are distinct
	 * objects, so data set through one code is not seen through the other.
	 */
	static NT o_ntAuxi = null;
	static PisAliqAuxiliar o_aliq = null;
	static PisOutrAuxiliar o_outr = null;
	static PisQtdeAuxiliar o_qtde = null;
	static PisSnAuxiliar o_sn = null;
	
	static PisStAuxiliar o_st = null;
	static CofinsStAuxiliar o_cst = null;
	static CofinsAliqAuxiliar o_caliq = null;
	static CofinsQtdeAuxiliar o_cqtde = null;
	static CofinsNtAuxiliar o_cnt = null;
	static CofinsOutrAuxiliar o_coutr = null;
	static CofinsSnAuxiliar o_csn =  null;
	
	static InfRespTecAuxiliar o_infRespTec = null;
	static Aux_XmlTransp o_transp = null;
	static Aux_XmlAvisoServ o_avisoServ = null;
	static PROCREF o_PROCREF = null;
	
	/**
	 * The gs fields are served under codes 39 to 43: gs for 39, gs_canc for 40, gs_inut for 41,
	 * gs_danfe for 42 and gs_cont for 43. Of all the fields, only gs_danfe can be swapped for a
	 * new instance, through renovarGsDanfe.
	 */
	static ElementosXmlAuxiliar gs = null;
	static ElementosXmlCancelamento gs_canc = null;
	static ElementosXMlInutilizacao gs_inut = null;
	/**
	 * Replaced by renovarGsDanfe, so a reference a caller kept from an earlier getInstance(42) may
	 * no longer be the object that later calls return.
	 */
	static Xml_ElementosEnvioNFCe gs_danfe = null;
	static ElementosXMLContingencia gs_cont = null;
	
	static Email o_email = null;	
	static ConfiguracaoAuxiliar o_c = null;			
	static LeiImposto o_imp = null;			
	static DF o_df = null;
	static Aux_XmlInfIntermed o_ii = null;
			
	/**
	 * The fields from o_ac to o_to are filled by codes 46 to 72, in the order the cases list them.
	 * Code 52 is not one of them; it goes to o_df.
	 */
	static AC o_ac = null;
	static AL o_al = null;
	static AP o_ap = null;
	static AM o_am = null;
	static BA o_ba = null;
	static CE o_ce = null;
	static ES o_es = null;
	static GO o_go = null;
	static MA o_ma = null;
	static MT o_mt = null;
	static MS o_ms = null;
	static MG o_mg = null;
	static PR o_pr = null;
	static PB o_pb = null;
	static PA o_pa = null;
	static PE o_pe = null;
	static PI o_pi = null;
	static RJ o_rj = null;
	static RN o_rn = null;
	static RS o_rs = null;
	static RO o_ro = null;
	static RR o_rr = null;
	static SC o_sc = null;
	static SE o_se = null;
	static SP o_sp = null;
	static TO o_to = null;
	static MsgPromocional o_m = null;

	/**
	 * Returns the cached object for opcao, creating it on first use. For example, the first
	 * getInstance(7) finds o_p null, builds a ProdAuxiliar, stores it in both o_p and obj, and
	 * returns it; a second getInstance(7) finds o_p set and returns that same object. The return
	 * type is Object, so callers must cast to the class that matches the code, and casting to the
	 * wrong type throws ClassCastException at the caller's cast. The codes in use are 1 to 43, 45
	 * to 82 and nothing else; 44 and any value outside that range change nothing.
	 */
	public static Object getInstance(int opcao){
		// Case order inside the switch has no effect; only the numeric label decides the branch.
		// That is why codes such as 76, 77, 79, 52 and 73 can sit among lower numbers.
		switch (opcao){
		
		case 1:
			// The conditional assigns the new instance to the field before its value reaches obj.
			// Without that inner assignment, every call would build a fresh object, and data set
			// by earlier callers would be lost.
			obj = (o_c==null)? (o_c = new ConfiguracaoAuxiliar()) : o_c;
			break;
		
		case 2:
			obj = (o_n==null)? (o_n = new Aux_XmlNfce()) : o_n;
			break;
		
		case 3:
			obj = (o_m==null)? (o_m = new MsgPromocional()) : o_m;
			break;
	
		case 4:
			obj = (o_i==null)? (o_i = new Aux_XmlIde()) : o_i;
			break;
			
		case 5:
			obj = (o_em==null)? (o_em = new EmitAuxiliar()) : o_em;
			break;
			
			
		case 6 :
			obj = (o_endem==null)? (o_endem = new EnderEmitAuxiliar()) : o_endem;
			break;
						
		case 7 :
			obj = (o_p==null)? (o_p = new ProdAuxiliar()) : o_p;
			break;
						
		case 8 :
			obj = (o_med==null)? (o_med = new MedAuxiliar()) : o_med;
			break;
						
		case 9 :
			obj = (o_comb==null)? (o_comb = new CombAuxiliar()) : o_comb;
			break;
						
		case 10 :
			obj = (o_cide==null)? (o_cide = new CideAuxiliar()) : o_cide;
			break;
						
		case 11 :
			obj = (o_qn==null)? (o_qn = new IssQnAuxiliar()) : o_qn;
			break;
		
		case 12 :
			obj = (o_cst==null)? (o_cst = new CofinsStAuxiliar()) : o_cst; 
			break;
		
		case 13 :
			obj = (o_coutr==null)? (o_coutr = new CofinsOutrAuxiliar()) : o_coutr;	
			break;
	
		case 14 :
			obj = (o_cnt==null)? (o_cnt = new CofinsNtAuxiliar()) : o_cnt;
			break;
	
		case 15 :
			obj = (o_cqtde==null)? (o_cqtde = new CofinsQtdeAuxiliar()) : o_cqtde;
			break;
	
		case 16 :
			obj = (o_caliq==null)? (o_caliq = new CofinsAliqAuxiliar()) : o_caliq;
			break;
		
		// Codes 76 and 77 belong with the PIS and COFINS group even though their numbers come
		// later than the rest of that group.
		case 76:
			obj = (o_sn == null)? (o_sn = new PisSnAuxiliar()) : o_sn;
			break;	
		
		case 77:
			obj = (o_csn == null)? (o_csn = new CofinsSnAuxiliar()) : o_csn;
			break;	
				
		case 17 :
			obj = (o_st==null)? (o_st = new PisStAuxiliar()) : o_st;
			break;
	
		case 18:
			obj = (o_nt==null)? (o_nt = new PisNtAuxiliar()) : o_nt;
			break;
	
		case 19 :
			obj = (o_qtde==null)? (o_qtde = new PisQtdeAuxiliar()) : o_qtde;
			break;
	
		case 20:
			obj = (o_aliq==null)? (o_aliq = new PisAliqAuxiliar()) : o_aliq;
			break;
			
		case 21:
			obj = (o_outr==null)? (o_outr = new PisOutrAuxiliar()) : o_outr;
			break;
			
		case 22:
			obj = (o_900==null)? (o_900 = new IcmsSn900Auxiliar()) : o_900;
			break;
		case 23:
			obj = (o_500==null)? (o_500 = new IcmsSn500Auxiliar()) : o_500;
			break;
		case 24:
			obj = (o_202==null)? (o_202 = new IcmsSn202Auxiliar()) : o_202;
			break;
		case 25:
			obj = (o_201==null)? (o_201 = new IcmsSn201Auxiliar()) : o_201;
			break;
		case 26:
			obj = (o_102==null)? (o_102 = new IcmsSn102Auxiliar()) : o_102;
			break;
		case 27:
			obj = (o_101==null)? (o_101 = new IcmsSn101Auxiliar()) : o_101;
			break;
		case 28:
			obj = (o_sst==null)? (o_sst = new IcmsStAuxiliar()) : o_sst;
			break;
		case 29:
			obj = (o_part==null)? (o_part = new IcmsPartAuxiliar()) : o_part;
			break;
		case 30:
			obj = (o_90==null)? (o_90 = new Icms90Auxiliar()) : o_90;
			break;
		case 31:
			obj = (o_70==null)? (o_70 = new Icms70Auxiliar()) : o_70;
			break;
		case 32:
			obj = (o_60==null)? (o_60 = new Icms60Auxiliar()) : o_60;
			break;
		case 33:
			obj = (o_51==null)? (o_51 = new Icms51Auxiliar()) : o_51;
			break;
		case 34:
			obj = (o_40==null)? (o_40 = new Icms40Auxiliar()) : o_40;
			break;
		case 35:
			obj = (o_30==null)? (o_30 = new Icms30Auxiliar()) : o_30;
			break;
		case 36:
			obj = (o_20==null)? (o_20 = new Icms20Auxiliar()) : o_20;
			break;
		// Code 79 is placed among the ICMS cases, but it fills o_ii, not an ICMS field.
		case 79:
			obj = (o_ii==null)? (o_ii = new Aux_XmlInfIntermed()) : o_ii;
			break;	
		case 37:
			obj = (o_10==null)? (o_10 = new Icms10Auxiliar()) : o_10;
			break;
		case 38:
			obj = (o_00==null)? (o_00 = new Icms00Auxiliar()) : o_00;
			break;
		
		case 39:
			obj = (gs==null)? (gs = new ElementosXmlAuxiliar()) : gs;
			break;		
		case 40:
			obj = (gs_canc==null)? (gs_canc = new ElementosXmlCancelamento()) : gs_canc;
			break;		
		case 41:
			obj = (gs_inut==null)? (gs_inut = new ElementosXMlInutilizacao()) : gs_inut;
			break;		
		case 42:
			obj = (gs_danfe==null)? (gs_danfe = new Xml_ElementosEnvioNFCe()) : gs_danfe;
			break;	
		case 43:
			obj = (gs_cont==null)? (gs_cont = new ElementosXMLContingencia()) : gs_cont;
			break;		
		case 45:
			obj = (o_email==null)? (o_email = new Email()) : o_email;
			break;		
		case 73:
			obj = (o_imp==null)? (o_imp = new LeiImposto()) : o_imp;
			break;		
		// Code 52 goes to o_df, which sits between codes 51 and 53 of the group that follows.
		case 52:
			obj = (o_df==null)? (o_df = new DF()) : o_df;
			break;	
		
		// Estados
		case 46:
			obj = (o_ac==null)? (o_ac = new AC()) : o_ac;
			break;		
			
		case 47:
			obj = (o_al==null)? (o_al = new AL()) : o_al;
			break;		
			
		case 48:
			obj = (o_ap==null)? (o_ap = new AP()) : o_ap;
			break;		
			
		case 49:
			obj = (o_am==null)? (o_am = new AM()) : o_am;
			break;		
			
		case 50:
			obj = (o_ba==null)? (o_ba = new BA()) : o_ba;
			break;		
			
		case 51:
			obj = (o_ce==null)? (o_ce = new CE()) : o_ce;
			break;		
			
		case 53:
			obj = (o_es==null)? (o_es = new ES()) : o_es;
			break;		
			
		case 54:
			obj = (o_go==null)? (o_go = new GO()) : o_go;
			break;		
			
		case 55:
			obj = (o_ma==null)? (o_ma = new MA()) : o_ma;
			break;		
		
		case 56:
			obj = (o_mt==null)? (o_mt = new MT()) : o_mt;
			break;		
		
		case 57:
			obj = (o_ms==null)? (o_ms = new MS()) : o_ms;
			break;		
		
		case 58:
			obj = (o_mg==null)? (o_mg = new MG()) : o_mg;
			break;		
		
		case 59:
			obj = (o_pr==null)? (o_pr = new PR()) : o_pr;
			break;		
		
		case 60:
			obj = (o_pb==null)? (o_pb = new PB()) : o_pb;
			break;		
		
		case 61:
			obj = (o_pa==null)? (o_pa = new PA()) : o_pa;			
			break;		
		
		case 62:
			obj = (o_pe==null)? (o_pe = new PE()) : o_pe;
			break;		
		
		case 63:
			obj = (o_pi==null)? (o_pi = new PI()) : o_pi;			
			break;		
		
		case 64:
			obj = (o_rj==null)? (o_rj = new RJ()) : o_rj;			
			break;		
		
		case 65:
			obj = (o_rn==null)? (o_rn = new RN()) : o_rn;			
			break;		
		
		case 66:
			obj = (o_rs==null)? (o_rs = new RS()) : o_rs;			
			break;		
		
		case 67:
			obj = (o_ro==null)? (o_ro = new RO()) : o_ro;
			break;		
		
		case 68:
			obj = (o_rr==null)? (o_rr = new RR()) : o_rr;
			break;		
		
		case 69:
			obj = (o_sc==null)? (o_sc= new SC()) : o_sc;
			break;		
		
		case 70:
			obj = (o_se==null)? (o_se = new SE()) : o_se;			
			break;		
		
		case 71:
			obj = (o_sp==null)? (o_sp = new SP()) : o_sp;		
			break;		
		
		case 72:
			obj = (o_to==null)? (o_to = new TO()) : o_to;			
			break;		
			
		case 74:
			// Without parentheses, the assignment is still the false-free branch of the
			// conditional, so the first call stores the new object in op_xmlAuxi and also passes
			// it to obj.
			obj = (op_xmlAuxi==null)? op_xmlAuxi = new Op_XmlAuxiliar() : op_xmlAuxi;
			break;
			
		case 75:
			obj = (o_ntAuxi==null)? o_ntAuxi = new NT() : o_ntAuxi;
			break;
			
		case 78:			
			obj = (o_infRespTec==null)? o_infRespTec = new InfRespTecAuxiliar() : o_infRespTec;
			break;
			
		// Codes 80 to 82 use an explicit if followed by an assignment to obj. The result is the
		// same as the conditional form: the object is built once, and obj always ends up pointing
		// at the cached field.
		case 80:
			if(o_transp==null)
				o_transp = new Aux_XmlTransp();				
			obj = o_transp;
			break;
			
		case 81:
			if(o_avisoServ==null)
				o_avisoServ = new Aux_XmlAvisoServ();				
			obj = o_avisoServ;
			break;
			
		case 82:
			if(o_PROCREF==null)
				o_PROCREF = new PROCREF();				
			obj = o_PROCREF;			
			break;
		}
		
		// The result comes from the shared field, not from the case that just ran. For example,
		// after getInstance(7) has cached a ProdAuxiliar, a call to getInstance(44) matches no
		// case, leaves obj untouched and returns that same ProdAuxiliar.
		return obj;
	}
	
	/**
	 * Renova objeto de EnvioNfceDanfe. Os dados já contidos serão zerados.
	 */
	public static void renovarGsDanfe(){
		// Builds a new instance and stores it in both gs_danfe and obj. From then on
		// getInstance(42) returns the new object with no earlier data, while any reference a
		// caller already holds still points to the old instance and its old contents.
		obj = gs_danfe = new Xml_ElementosEnvioNFCe();		
	}
}
